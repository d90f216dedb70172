/*
 * Picasso calls transform with each loaded bitmap. The result is a new ARGB bitmap of the same
 * size: the mask drawable is drawn into it first, and the source is then drawn on top with SRC_IN,
 * so the source shows only where the mask is opaque. key identifies this output for Picasso's
 * cache.
 */
package com.raldara.tonebridge.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Transformation;

/**
 * Clips the loaded bitmap to the shape of a mask drawable, optionally with rounded corners.
 */
public class MaskTransformation implements Transformation {
    private final Context context;
    private final int maskRes;
    private final float cornerRadius;

    public MaskTransformation(Context context, int maskRes) {
        this(context, maskRes, 0f);
    }

    public MaskTransformation(Context context, int maskRes, float cornerRadius) {
        // The application context is kept so that a transformation held by Picasso does not retain
        // an Activity.
        this.context = context.getApplicationContext();
        this.maskRes = maskRes;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The clip is set before anything is drawn, so both the mask and the source are cut to the
        // rounded rectangle; a radius of 0 skips clipping.
        if (cornerRadius > 0) {
            Path corners = new Path();
            corners.addRoundRect(0, 0, width, height, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(corners);
        }
        // The mask is stretched to the source's full width and height, whatever its own size.
        Drawable mask = ContextCompat.getDrawable(context, maskRes);
        mask.setBounds(0, 0, width, height);
        mask.draw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the source color weighted by the mask's alpha: where the mask alpha is 0
        // the pixel stays transparent, and where it is 255 the source pixel shows unchanged.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Both fields that change the output go into the key, so bitmaps with a different mask or
        // radius are cached separately.
        return "MaskTransformation(maskRes=" + maskRes + ", cornerRadius=" + cornerRadius + ")";
    }
}

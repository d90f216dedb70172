/*
 * Loads images through the application's shared Picasso instance with a scaling transformation,
 * and evicts single URLs from its cache.
 */
package com.raldara.tonebridge.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.raldara.tonebridge.ToneBridgeApplication;

public class ImageLoaderUtils {

    /**
     * The scale is applied to the decoded bitmap before it reaches the view; a scale of 1 leaves
     * it untouched.
     */
    public static void loadImage(String imageUrl, ImageView target, float scale) {
        RequestCreator requestCreator = ToneBridgeApplication.getInstance().getPicasso().load(imageUrl);
        requestCreator.transform(new ScaleTransformation(scale));
        requestCreator.into(target);
    }

    public static void invalidateImage(String url) {
        try {
            // Removes the cache entry keyed by the URL after a Uri round trip; any exception,
            // including one from the cache, is printed and ignored.
            ToneBridgeApplication.getInstance().getPicassoCache().clearKeyUri(Uri.parse(url).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ScaleTransformation implements Transformation {

        float scale;

        public ScaleTransformation(float scale) {

            this.scale = scale;
        }

        @Override
        public Bitmap transform(Bitmap source) {

            // Scale 1 hands back the source as is, skipping a copy.
            if (scale == 1f) {
                return source;
            }

            // Sizes are truncated by the int cast, so a 101 by 75 bitmap at scale 0.5 becomes 50
            // by 37; filtering is off.
            Bitmap result = Bitmap.createScaledBitmap(source,
                    (int)(source.getWidth() * scale),
                    (int)(source.getHeight() * scale),
                    false);

            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }

            return result;
        }

        @Override
        public String key() {
            // Picasso caches the result under this key, so each scale needs its own.
            return "scale(" + scale + ")";
        }
    }
}

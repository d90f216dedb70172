/*
 * Pedal widget that inflates its layout, reads clickability and scale from XML attributes, and
 * sizes every child from dimension resources multiplied by one pedal scale. fitPedalIntoHeight
 * computes that scale for the available space and rescales the children. The resulting mask size
 * then decides how large setImage loads and masks the cover image with Picasso. Knob values and
 * listeners pass straight through to the two KnobView children, and the red light view shows the
 * processing state.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.picasso.MaskTransformation;

public class PedalView extends FrameLayout {
    private View rootView;
    private ImageView coverIv;
    private View redLightView;
    private View processBtn;
    private KnobView effectKnobIv;
    private KnobView volumeKnobIv;
    private ImageView pedalBackIv;

    /**
     * Last non-empty URL given to setImage; setNewImageSize reloads from it.
     */
    private String url;

    /**
     * Multiplier for every dimension resource; it comes from the XML attribute (default 1),
     * setPedalScale or fitPedalIntoHeight.
     */
    private float pedalScale;
    private boolean canClickElements;
    /**
     * Scaled mask size in pixels, written by scaleElementsAndParams and used as the square target
     * size in setImage.
     */
    private int maskWidth;

    /**
     * Defaults are clickable and scale 1 when attributes are absent; the array is recycled in
     * finally even if reading throws.
     */
    private void processAttrs(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PedalView, 0, 0);

        try {
            // attribute 0: can click elements, attribute 1: scale
            canClickElements = array.getBoolean(R.styleable.PedalView_canClickElements, true);
            pedalScale = array.getFloat(R.styleable.PedalView_pedalScale, 1.f);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            array.recycle();
        }
    }

    /**
     * return bitmap height fit into parent height
     *
     * @param width  available view width
     * @param height max height available
     */
    public int fitPedalIntoHeight(int width, int height) {
        // Taking the smaller of the width and height ratios keeps the whole pedal inside both
        // bounds. Example: a width twice the back width and a height equal to the pedal height
        // give min(2, 1) = 1.
        float heightScale = Math.min((float) width / (float) getResources().getDimensionPixelSize(R.dimen.pedal_back_default_width), (float) height / (float) getResources().getDimensionPixelSize(R.dimen.pedal_height));
        Log.d("heightScale", heightScale + "");

        // Overwrites any scale from XML or setPedalScale and applies it at once with a layout
        // request.
        pedalScale = heightScale;

        scaleElementsAndParams(true);
        // The returned height is the pedal height dimension times the same scale, truncated to
        // int.
        return (int) (heightScale * getResources().getDimensionPixelSize(R.dimen.pedal_height));
    }

    /**
     * Writes scaled widths and margins into the children's existing layout params. The cover
     * height and maskWidth both take the scaled mask size so the image matches the mask.
     */
    public void scaleElementsAndParams(boolean requestLayout) {
        int maskScaledSize = (int) (pedalScale * getResources().getDimensionPixelSize(R.dimen.pedal_mask_size));
        coverIv.getLayoutParams().width = (int) (pedalScale * getResources().getDimensionPixelSize(R.dimen.pedal_cover_default_width));
        coverIv.getLayoutParams().height = maskScaledSize;
        redLightView.getLayoutParams().width = (int) (pedalScale * getResources().getDimensionPixelSize(R.dimen.pedal_red_light_default_width));
        pedalBackIv.getLayoutParams().width = (int) (pedalScale * getResources().getDimensionPixelSize(R.dimen.pedal_back_default_width));

        MarginLayoutParams buttonLayoutParams = (MarginLayoutParams) processBtn.getLayoutParams();
        buttonLayoutParams.width = (int) (pedalScale * getResources().getDimensionPixelSize(R.dimen.pedal_tb_button_default_width));
        buttonLayoutParams.bottomMargin = (int) (pedalScale * getResources().getDimensionPixelSize(R.dimen.pedal_process_btn_margin_bottom));

        int verticalMargin = (int) (pedalScale * getResources().getDimensionPixelSize(R.dimen.pedal_knob_margin_v));
        int horizontalMargin = (int) (pedalScale * getResources().getDimensionPixelSize(R.dimen.pedal_knob_margin_h));
        int knobsDefaultWidth = (int) (pedalScale * getResources().getDimensionPixelSize(R.dimen.pedal_knob_default_width));

        MarginLayoutParams effectKnobLayoutParams = (MarginLayoutParams) effectKnobIv.getLayoutParams();
        effectKnobLayoutParams.width = knobsDefaultWidth;
        effectKnobLayoutParams.topMargin = verticalMargin;
        effectKnobLayoutParams.rightMargin = horizontalMargin;

        MarginLayoutParams volumeKnobLayoutParams = (MarginLayoutParams) volumeKnobIv.getLayoutParams();
        volumeKnobLayoutParams.width = knobsDefaultWidth;
        volumeKnobLayoutParams.topMargin = verticalMargin;
        volumeKnobLayoutParams.leftMargin = horizontalMargin;

        maskWidth = maskScaledSize;

        // Without these requests the new params wait for some later layout pass; the constructor
        // passes false because the first layout is still to come.
        if (requestLayout) {
            coverIv.requestLayout();
            redLightView.requestLayout();
            pedalBackIv.requestLayout();
            processBtn.requestLayout();
            effectKnobIv.requestLayout();
            volumeKnobIv.requestLayout();
        }
    }

    /**
     * Only stores the scale; call scaleElementsAndParams afterwards for it to reach the children.
     */
    public void setPedalScale(float scale) {
        this.pedalScale = scale;
    }

    public float getPedalScale() {
        return pedalScale;
    }

    public PedalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read before the scaling below, so an XML pedalScale is applied from the
        // start.
        processAttrs(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.pedal_view, this, true);

        coverIv = rootView.findViewById(R.id.cover_image_iv);
        redLightView = rootView.findViewById(R.id.red_light_iv);
        processBtn = rootView.findViewById(R.id.process_btn_iv);

        effectKnobIv = rootView.findViewById(R.id.effect_knob_iv);
        volumeKnobIv = rootView.findViewById(R.id.volume_knob_iv);

        pedalBackIv = rootView.findViewById(R.id.pedal_back_iv);

        scaleElementsAndParams(false);

        // Knob interaction is enabled only when canClickElements is true or absent.
        if (canClickElements) {
            effectKnobIv.enableInteraction();
            volumeKnobIv.enableInteraction();

            processBtn.setClickable(false);
        }
    }

    public void setEffectKnobListener(KnobView.KnobListener listener) {
        effectKnobIv.setKnobListener(listener);
    }

    public void setVolumeKnobListener(KnobView.KnobListener listener) {
        volumeKnobIv.setKnobListener(listener);
    }

    /**
     * The value goes straight to the knob; no range is checked here.
     */
    public void updateVolumeKnob(float volume) {
        volumeKnobIv.setValue(volume);
    }

    public void updateEffectKnob(float effectVolume) {
        effectKnobIv.setValue(effectVolume);
    }

    /**
     * A null or empty URL clears the cover but leaves the stored url unchanged.
     */
    public void setImage(String url) {
        if (TextUtils.isEmpty(url)) {
            coverIv.setImageDrawable(null);
            return;
        }

        this.url = url;

        // Resized to a maskWidth square, so call this after scaling so that maskWidth is current;
        // the mask drawable serves as both placeholder and transformation mask.
        Picasso
                .with(getContext())
                .load(url)
                .placeholder(R.drawable.tb_pedal_mask_big)
                .resize(maskWidth, maskWidth)
                .transform(new MaskTransformation(getContext(), R.drawable.tb_pedal_mask_big))
                .into(coverIv);
    }

    /**
     * Reloads the stored url at a new square size, with the current drawable as placeholder so the
     * cover does not go blank while loading.
     */
    public void setNewImageSize(int newMaskSize) {
        Picasso
                .with(getContext())
                .load(url)
                .placeholder(coverIv.getDrawable())
                .resize(newMaskSize, newMaskSize)
                .transform(new MaskTransformation(getContext(), R.drawable.tb_pedal_mask_big))
                .into(coverIv);
    }

    public View getProcessBtn() {
        return processBtn;
    }

    /**
     * When inactive the light is GONE rather than INVISIBLE, so it gives up its space.
     */
    public void setProcessIndicator(boolean active) {
        redLightView.setVisibility(active ? VISIBLE : GONE);
    }
}

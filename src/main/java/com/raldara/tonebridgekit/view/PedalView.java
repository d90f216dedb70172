/*
 * Builds a scalable pedal from an inflated layout with a cover image, two knobs, a process button
 * and an indicator light. Attributes are read before inflation, so the constructor sizes every
 * child from pedalScale without a relayout. fitPedalIntoWidthHeight later picks a new scale and
 * resizes the children in place. setImage loads the cover at the current mask size, and
 * setNewImageSize reloads the same URL at another size.
 */
package com.raldara.tonebridgekit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.picasso.MaskTransformation;
import com.raldara.tonebridge.view.KnobView;

public class PedalView extends FrameLayout {
    private static final float CORNER_RADIUS = 2f;

    private View rootView;
    private ImageView pedalBackIv;
    private ImageView coverIv;
    private KnobView effectKnobIv;
    private KnobView volumeKnobIv;
    private View redLightView;
    private View processBtn;

    /**
     * Multiplier applied to every default dimension resource. It defaults to 1 when the attribute
     * is missing.
     */
    private float pedalScale;
    private String url;
    private boolean canClickElements;

    /**
     * Side length in pixels of the square cover mask at the current scale. setImage uses it as the
     * image's resize target.
     */
    private int maskWidth;


    public PedalView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run before scaleElementsAndParams below, because that call reads pedalScale.
        processAttrs(context, attrs);

        rootView = LayoutInflater.from(context).inflate(R.layout.pedal_view, this, true);
        coverIv = rootView.findViewById(R.id.cover_image_iv);
        redLightView = rootView.findViewById(R.id.red_light_iv);
        processBtn = rootView.findViewById(R.id.process_btn_iv);
        effectKnobIv = rootView.findViewById(R.id.effect_knob_iv);
        volumeKnobIv = rootView.findViewById(R.id.volume_knob_iv);
        pedalBackIv = rootView.findViewById(R.id.pedal_back_iv);

        // No requestLayout is needed here because the view has not been laid out yet.
        scaleElementsAndParams(false);

        if (canClickElements) {
            effectKnobIv.enableInteraction();
            volumeKnobIv.enableInteraction();
            // When canClickElements is true, the knobs get interaction enabled and the process
            // button is made not clickable.
            processBtn.setClickable(false);
        }
    }

    private void processAttrs(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PedalView, 0, 0);

        try {
            // Both attributes fall back to their defaults (true and 1) when they are absent. Any
            // read failure is only printed, and the typed array is still recycled.
            canClickElements = typedArray.getBoolean(R.styleable.PedalView_canClickElements, true);
            pedalScale = typedArray.getFloat(R.styleable.PedalView_pedalScale, 1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Only stores the scale. Children keep their old sizes until scaleElementsAndParams is called.
     */
    public void setPedalScale(float pedalScale) {
        this.pedalScale = pedalScale;
    }

    public float getPedalScale() {
        return pedalScale;
    }

    public void setEffectKnobListener(KnobView.KnobListener effectKnobListener) {
        effectKnobIv.setKnobListener(effectKnobListener);
    }

    public void setVolumeKnobListener(KnobView.KnobListener volumeKnobListener) {
        volumeKnobIv.setKnobListener(volumeKnobListener);
    }

    /*
        Scales the pedal to fit within the given width and height preserving aspect ratio
        and returns the resulting pedal height
     */
    public int fitPedalIntoWidthHeight(int width, int height) {

        // Takes the smaller of the two ratios so the pedal fits both limits. For example, with a
        // default width of 100 px and a default height of 200 px, a 150 by 200 box gives scales
        // 1.5 and 1.0. The scale becomes 1.0, and the method returns 200.
        float widthScale = (float) width / (float) getResources().getDimensionPixelSize(R.dimen.pedal_back_default_width);
        float heightScale = (float) height / (float) getResources().getDimensionPixelSize(R.dimen.pedal_height);
        pedalScale = Math.min(widthScale, heightScale);

        scaleElementsAndParams(true);

        return (int) (pedalScale * getResources().getDimensionPixelSize(R.dimen.pedal_height));
    }

    /**
     * Writes new sizes into the existing layout params. Heights are set only for the cover, which
     * is made square to the mask size. Pass true once the view has been laid out, so that the
     * changes take effect.
     */
    public void scaleElementsAndParams(boolean relayout) {
        int maskSize = (int) (getResources().getDimensionPixelSize(R.dimen.pedal_mask_size) * pedalScale);

        coverIv.getLayoutParams().width = (int) (getResources().getDimensionPixelSize(R.dimen.pedal_cover_default_width) * pedalScale);
        coverIv.getLayoutParams().height = maskSize;

        redLightView.getLayoutParams().width = (int) (getResources().getDimensionPixelSize(R.dimen.pedal_red_light_default_width) * pedalScale);
        pedalBackIv.getLayoutParams().width = (int) (getResources().getDimensionPixelSize(R.dimen.pedal_back_default_width) * pedalScale);

        MarginLayoutParams processBtnLayoutParams = (MarginLayoutParams) processBtn.getLayoutParams();
        processBtnLayoutParams.width = (int) (getResources().getDimensionPixelSize(R.dimen.pedal_tb_button_default_width) * pedalScale);
        processBtnLayoutParams.bottomMargin = (int) (getResources().getDimensionPixelSize(R.dimen.pedal_process_btn_margin_bottom) * pedalScale);

        int vTopMargin = (int) (getResources().getDimensionPixelSize(R.dimen.pedal_knob_margin_v) * pedalScale);
        int sideMargin = (int) (getResources().getDimensionPixelSize(R.dimen.pedal_knob_margin_h) * pedalScale);
        int knobWidth = (int) (getResources().getDimensionPixelSize(R.dimen.pedal_knob_default_width) * pedalScale);

        MarginLayoutParams effectKnobIvLayoutParams = (MarginLayoutParams) effectKnobIv.getLayoutParams();
        effectKnobIvLayoutParams.width = knobWidth;
        effectKnobIvLayoutParams.topMargin = vTopMargin;
        // Both knobs share one side margin, applied on the right of the effect knob and on the
        // left of the volume knob.
        effectKnobIvLayoutParams.rightMargin = sideMargin;

        MarginLayoutParams volumeKnobIvLayoutParams = (MarginLayoutParams) volumeKnobIv.getLayoutParams();
        volumeKnobIvLayoutParams.width = knobWidth;
        volumeKnobIvLayoutParams.topMargin = vTopMargin;
        volumeKnobIvLayoutParams.leftMargin = sideMargin;

        // Stores the mask size so later setImage calls resize the cover to the current scale.
        maskWidth = maskSize;

        if (relayout) {
            coverIv.requestLayout();
            redLightView.requestLayout();
            pedalBackIv.requestLayout();
            processBtn.requestLayout();
            effectKnobIv.requestLayout();
            volumeKnobIv.requestLayout();
        }
    }

    public void updateVolumeKnob(float progress) {
        volumeKnobIv.setValue(progress);
    }

    public void updateEffectKnob(float progress) {
        effectKnobIv.setValue(progress);
    }

    public void setImage(String url) {
        // An empty or null URL clears the cover and leaves the stored url unchanged.
        if (TextUtils.isEmpty(url)) {
            coverIv.setImageDrawable(null);
            return;
        }
        this.url = url;
        Picasso.with(getContext())
                .load(url)
                .placeholder(R.drawable.tb_pedal_mask_big)
                .resize(maskWidth, maskWidth)
                .transform(new MaskTransformation(getContext(), R.drawable.tb_pedal_mask_big, CORNER_RADIUS))
                .into(coverIv);
    }

    public void setNewImageSize(int finalImageSize) {
        // Reloads the URL stored by setImage. The current drawable serves as the placeholder, so
        // the old cover stays visible until the new size arrives.
        Picasso.with(getContext())
                .load(url)
                .placeholder(coverIv.getDrawable())
                .resize(finalImageSize, finalImageSize)
                .transform(new MaskTransformation(getContext(), R.drawable.tb_pedal_mask_big, CORNER_RADIUS))
                .into(coverIv);
    }

    public View getProcessBtn() {
        return processBtn;
    }

    public void setProcessIndicator(boolean active) {
        // Uses GONE rather than INVISIBLE, so the light takes no layout space while it is off.
        redLightView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

}

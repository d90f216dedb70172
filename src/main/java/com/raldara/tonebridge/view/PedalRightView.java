/*
 * Right-hand pedal panel that inflates its layout, caches its child views, and hands the plug-in
 * guide button and demo controls to the owner through getters. It only toggles plug-in visibility
 * and rescales its own margins; click behavior is left to callers.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.raldara.tonebridge.R;

/**
 * This is right view with pedal controls: plug in label,
 * plug guide button and 'Play demo' switch
 */

public class PedalRightView extends FrameLayout {

    private View plugInLabel;
    private View howToPlugInBtn;
    private SwitchCompat demoSwitch;
    private TextView demoTypeText;
    private View demoLoader;
    private View demoContainer;

    public PedalRightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_pedal_right, this, true);

        plugInLabel = findViewById(R.id.plug_in_label);
        howToPlugInBtn = findViewById(R.id.how_to_plug_btn);
        demoSwitch = findViewById(R.id.play_demo_switch);
        demoLoader = findViewById(R.id.demo_load_progress_bar);
        demoTypeText = findViewById(R.id.demo_type_text);
        demoContainer = findViewById(R.id.demo_container);
    }

    /**
     * INVISIBLE keeps the space occupied, so the layout does not shift when showPlugInElements
     * brings the elements back.
     */
    public void hidePlugInElements() {
        howToPlugInBtn.setVisibility(INVISIBLE);
        plugInLabel.setVisibility(INVISIBLE);
    }

    public void showPlugInElements() {
        howToPlugInBtn.setVisibility(VISIBLE);
        plugInLabel.setVisibility(VISIBLE);
    }


    /**
     * scale view to match pedal image scale
     */
    public void setScale(float scale, int toId) {
        // Replaces this view's layout params with RelativeLayout ones, so the parent must be a
        // RelativeLayout; the view is placed right of toId.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        // Example: scale 0.5 halves the pixel margin from the dimension resource, and the int cast
        // drops any fraction.
        params.topMargin = (int) (scale * getResources().getDimensionPixelSize(R.dimen.pedal_right_view_margin_top));

        params.addRule(RelativeLayout.RIGHT_OF, toId);

        setLayoutParams(params);

        // The demo container's existing params are edited in place without a requestLayout of
        // their own; the change applies on the layout pass requested by setLayoutParams above.
        ViewGroup.MarginLayoutParams demoLayoutParams = (ViewGroup.MarginLayoutParams) demoContainer.getLayoutParams();
        demoLayoutParams.topMargin = (int) (scale * getResources().getDimensionPixelSize(R.dimen.mg_padding_giant_xx));
    }

    public View getHowToPlugInBtn() {
        return howToPlugInBtn;
    }

    public SwitchCompat getDemoSwitch() {
        return demoSwitch;
    }

    public View getDemoLoader() {
        return demoLoader;
    }

    public TextView getDemoTypeText() {
        return demoTypeText;
    }
}

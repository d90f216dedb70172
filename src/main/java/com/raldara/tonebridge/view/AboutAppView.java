/*
 * Inflates an about-app layout into this FrameLayout and makes its button open AboutAppActivity.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.activity.AboutAppActivity;

public class AboutAppView extends FrameLayout {
    public AboutAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout as this view's child, so findViewById below finds the
        // button.
        LayoutInflater.from(context).inflate(R.layout.view_about_app, this, true);

        findViewById(R.id.about_btn).setOnClickListener(v -> context.startActivity(new Intent(getContext(), AboutAppActivity.class)));
    }
}

/*
 * Inflates the FAQ feedback layout and makes its button start a problem-report email through
 * AppUtils, using the view's own context.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.utils.AppUtils;

public class FaqFeedbackView extends FrameLayout
{

    public FaqFeedbackView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_faq_feedback, this, true);
        findViewById(R.id.faq_feedback_btn).setOnClickListener(v -> AppUtils.sendProblemEmail(context));
    }

}

/*
 * Shows a no-connection message followed by an emoji and passes retry-button taps to the listener.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldara.tonebridge.R;

public class ErrorView extends FrameLayout
{
    public interface ErrorViewListener
    {
        void onRetryPressed();
    }

    private ErrorViewListener listener;

    public ErrorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        View layout = LayoutInflater.from(context).inflate(R.layout.view_error, this, true);
        TextView errorTv = findViewById(R.id.error_tv);
        // The code point lies above U+FFFF, so Character.toChars yields a surrogate pair instead
        // of a single char.
        String textString  = context.getString(R.string.no_internet_connection) + " " + new String(Character.toChars(0x1F61E));
        errorTv.setText(textString);
        // Taps before setListener is called are ignored.
        layout.findViewById(R.id.error_btn).setOnClickListener(v -> { if (listener != null) listener.onRetryPressed(); });
    }

    public void setErrorCode(int errorCode)
    {

    }

    public void setListener(ErrorViewListener listener)
    {
        this.listener = listener;
    }
}

/*
 * Holds a fixed call-to-action row: the constructor sets the prompt text and makes the request
 * button open a URL read from string resources, so the row has no bind step.
 */
package com.raldara.tonebridge.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.utils.AppUtils;

public class RequestPresetHolder extends RecyclerView.ViewHolder {
    public RequestPresetHolder(View itemView) {
        super(itemView);

        Context context = itemView.getContext();
        TextView textTv = itemView.findViewById(R.id.text_tv);
        // The two escapes form one surrogate-pair character, which is appended after a space to
        // the localized prompt.
        textTv.setText(itemView.getContext().getString(R.string.didnt_find) + " \uD83D\uDE09");

        itemView.findViewById(R.id.request_btn).setOnClickListener(v -> {
            AppUtils.openUrl(context, context.getString(R.string.url_request_preset));
        });
    }
}

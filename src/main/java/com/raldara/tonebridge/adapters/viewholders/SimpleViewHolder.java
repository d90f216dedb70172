/*
 * Wraps an item view without looking up children or binding data; any setup is left to the caller.
 */
package com.raldara.tonebridge.adapters.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View convertView) {
        super(convertView);

    }
}

/*
 * Wraps a RecyclerView adapter so an optional header row can sit at position 0, ahead of the
 * subclass's items. Subclasses implement the Base methods in terms of their own positions. While a
 * header is set, the final overrides shift every position down by one. The header comes from a
 * given view, which wins, or else from a layout id set through setHeader.
 */
package com.raldara.tonebridge.view.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerHeaderAdapter extends RecyclerView.Adapter {

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }
    }

    private boolean hasHeader;

    private int headerResId;
    private View headerView;

    public abstract RecyclerView.ViewHolder onCreateViewHolderBase(ViewGroup parent, int viewType);

    public abstract void onBindViewHolderBase(RecyclerView.ViewHolder holder, int position);

    public abstract int getItemCountBase();

    /**
     * Picks a type unlike the header's so item rows never share it: with the default header type
     * 0, items get 1, and if a subclass returns 5 for the header, items get 0.
     */
    public int getItemViewTypeBase(int position) {
        if (getItemViewTypeForHeader() != 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public int getItemViewTypeForHeader() {
        return 0;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == getItemViewTypeForHeader()){
            if(headerView != null){
                return new HeaderViewHolder(headerView);
            }
            if(headerResId > 0){
                View headerView = LayoutInflater.from(parent.getContext()).inflate(headerResId,parent,false);
                return new HeaderViewHolder(headerView);
            }
        }else{
            return onCreateViewHolderBase(parent,viewType);
        }
        // Reached when the header type is requested but no header view or positive layout id was
        // set, so creation falls back to the subclass.
        return onCreateViewHolderBase(parent,viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(hasHeader && position == 0){
            onBindHeader((HeaderViewHolder) holder);
        }else{
            // With a header, adapter position 3 becomes base position 2.
            onBindViewHolderBase(holder,hasHeader ? position - 1:position);
        }
    }

    public void onBindHeader(HeaderViewHolder holder) {
    }

    @Override
    public final int getItemViewType(int position) {
        if(hasHeader && position == 0){
            return getItemViewTypeForHeader();
        }else{
            return getItemViewTypeBase(hasHeader ? position - 1 : position);
        }
    }

    @Override
    public final int getItemCount() {
        // Five base items with a header report six.
        return hasHeader ? getItemCountBase() + 1:getItemCountBase();
    }

    public void setHeader(int headerResId) {
        this.headerResId = headerResId;
        hasHeader = true;
    }

    public void setHeader(View headerView) {
        // A null view is ignored and leaves the header state unchanged.
        if (headerView != null) {
            this.headerView = headerView;
            hasHeader = true;
        }
    }

}

/*
 * Wraps an item view for RecyclerView. The second constructor inflates a layout into the parent
 * without attaching it. It adds a generic findViewById over the item view and a view type getter
 * that accepts only types tagged by KwaiViewType.
 */
package com.kwai.android.widget.support.recycler.adapter;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class KwaiViewHolder extends RecyclerView.ViewHolder {

    public KwaiViewHolder(View itemView) {
        super(itemView);
    }

    public KwaiViewHolder(ViewGroup parent, @LayoutRes int viewId) {
        this(LayoutInflater.from(parent.getContext()).inflate(viewId, parent, false));
    }

    public <T extends View> T findViewById(@IdRes int id) {
        return itemView.findViewById(id);
    }

    public int getKwaiItemViewType() {
        @KwaiViewType.Symbol int viewType = getItemViewType();
        // Throws for view type 0 and for any type whose bits 12..15 do not read as an item, header
        // or footer symbol.
        if (!KwaiViewType.isKwaiViewType(viewType)) {
            throw new IllegalStateException("has wrong item view type");
        }
        return viewType;
    }

}

/*
 * Inflates the given layout with the parent's context, without attaching it to the parent as
 * RecyclerView requires, and uses it as the item view for subclasses.
 */
package com.welvator.common.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(int layoutId, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }
}

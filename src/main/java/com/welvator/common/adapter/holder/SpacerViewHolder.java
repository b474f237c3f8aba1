/*
 * Row made of a bare View used as a spacer. setSize applies one value as both minimum width and
 * minimum height, truncated to whole pixels (12.7 becomes 12), then requests a new layout.
 */
package com.welvator.common.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class SpacerViewHolder extends RecyclerView.ViewHolder {

    public SpacerViewHolder(ViewGroup parent) {
        super(new View(parent.getContext()));
    }

    public void setSize(float height) {
        itemView.setMinimumWidth((int) height);
        itemView.setMinimumHeight((int) height);
        itemView.requestLayout();
    }
}

/*
 * Inflates the placeholder row shown when a service points list has no entries; bind() does
 * nothing because the layout holds no data.
 */
package com.welvator.common.adapter.holder;

import android.view.ViewGroup;

import com.welvator.common.AppResources;

public class EmptyServicePointsViewHolder extends BaseViewHolder {

    public EmptyServicePointsViewHolder(ViewGroup parent) {
        super(AppResources.LayoutRes.listitem_service_point_empty_view, parent);
    }

    public void bind() {
    }
}

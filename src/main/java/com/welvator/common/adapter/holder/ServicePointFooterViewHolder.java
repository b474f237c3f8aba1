/*
 * Inflates the footer row of a service points list; it has no data, so bind() is empty.
 */
package com.welvator.common.adapter.holder;

import android.view.ViewGroup;

import com.welvator.common.AppResources;

public class ServicePointFooterViewHolder extends BaseViewHolder {

    public ServicePointFooterViewHolder(ViewGroup parent) {
        super(AppResources.LayoutRes.listitem_service_point_footer, parent);
    }

    public void bind() {
    }
}

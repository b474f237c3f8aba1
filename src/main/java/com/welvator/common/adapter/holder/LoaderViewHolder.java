/*
 * Holder that only shows the loader layout. bind does nothing because the row carries no data.
 */
package com.welvator.common.adapter.holder;

import android.view.ViewGroup;

import com.welvator.common.AppResources;

public class LoaderViewHolder extends BaseViewHolder {

    public LoaderViewHolder(ViewGroup parent) {
        super(AppResources.LayoutRes.listitem_loader, parent);
    }

    public void bind() { }
}

/*
 * Shows a filter-list section header: the constructor passes the header layout id to
 * BaseViewHolder and finds its TextView once, and setTitle sets its text from a string resource
 * id.
 */
package com.welvator.customer.filter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.adapter.holder.BaseViewHolder;
import com.welvator.customer.R;

public class HeaderViewHolder extends BaseViewHolder {

    private TextView headerText;

    public HeaderViewHolder(ViewGroup parent) {
        super(R.layout.listitem_filter_category_header, parent);
        headerText = itemView.findViewById(R.id.text_header);
    }

    public void setTitle(int id) {
        headerText.setText(id);
    }
}

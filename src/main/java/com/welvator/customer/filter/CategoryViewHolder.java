/*
 * Shows one filter-category row. The constructor passes the category layout id to BaseViewHolder
 * and finds the row layout and checked text view once. bind then sets the label, left drawable and
 * checked state, and attaches a debounced click callback to the whole row layout rather than to
 * the check view.
 */
package com.welvator.customer.filter;

import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.View;
import android.view.ViewGroup;

import com.welvator.common.adapter.holder.BaseViewHolder;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.customer.R;

public class CategoryViewHolder extends BaseViewHolder {

    private View categoryLayout;
    private AppCompatCheckedTextView checkBox;

    public CategoryViewHolder(ViewGroup parent) {
        super(R.layout.listitem_filter_category, parent);

        categoryLayout = itemView.findViewById(R.id.layout_category);
        checkBox = itemView.findViewById(R.id.check_category);
    }

    public void bind(int textId, int drawableId, boolean checked, DebouncedClicks.ClickCallback callback) {
        checkBox.setText(textId);
        checkBox.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        checkBox.setChecked(checked);
        DebouncedClicks.setOnDebouncedClickListener(categoryLayout, callback);
    }

}

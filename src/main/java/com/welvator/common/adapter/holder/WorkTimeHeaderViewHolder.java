/*
 * Header row for one service point in the working-hours list, with a title, a subtitle, and a top
 * divider hidden when first is true so the topmost header has no line above it.
 */
package com.welvator.common.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.AppResources;

public class WorkTimeHeaderViewHolder extends BaseViewHolder {

    private final TextView titleView;
    private final TextView subtitleView;
    private final View topDivider;

    public WorkTimeHeaderViewHolder(ViewGroup parent) {
        super(AppResources.LayoutRes.listitem_work_time_header, parent);
        titleView = itemView.findViewById(AppResources.IdRes.text_title);
        subtitleView = itemView.findViewById(AppResources.IdRes.text_subtitle);
        topDivider = itemView.findViewById(AppResources.IdRes.top_divider);
    }

    public void bind(String title, String subtitle, boolean first) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        topDivider.setVisibility(first ? View.GONE : View.VISIBLE);
    }
}

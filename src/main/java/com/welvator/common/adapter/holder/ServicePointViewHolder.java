/*
 * Renders one TextRowModel as a text row with an optional start icon, text size and color, a line
 * limit, an optional divider and an optional click. Both branches of each choice set the property,
 * so a recycled row does not keep an earlier row's icon, padding or line limit.
 */
package com.welvator.common.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.AppResources;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.view.DebouncedClicks;

public class ServicePointViewHolder extends BaseViewHolder {

    public TextView textView;
    public View divider;

    public ServicePointViewHolder(ViewGroup parent) {
        super(AppResources.LayoutRes.listitem_service_point_text, parent);
        textView = itemView.findViewById(AppResources.IdRes.text_point_text);
        divider = itemView.findViewById(AppResources.IdRes.divider);
    }

    public void bind(TextRowModel data) {
        textView.setText(data.text);
        // An iconResId of 0 means no icon. Without an icon, the start padding grows from 16 to 56
        // dp and any earlier drawable is cleared.
        if (data.iconResId != 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(data.iconResId, 0, 0,0);
            textView.setPadding((int) AppUtils.dpToPx(16), 0, (int) AppUtils.dpToPx(16), 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView.setPadding((int) AppUtils.dpToPx(56), 0, (int) AppUtils.dpToPx(16), 0);
        }
        // The float goes through TextView.setTextSize(float), which reads it as scaled pixels.
        textView.setTextSize(data.textSize);
        textView.setTextColor(data.textColor);

        // 0 means unlimited lines
        if (data.maxLines == 0) {
            textView.setSingleLine(false);
            textView.setMaxLines(Integer.MAX_VALUE);
        } else if (data.maxLines == 1) {
            textView.setSingleLine(true);
            textView.setMaxLines(1);
        } else {
            textView.setSingleLine(false);
            textView.setMaxLines(data.maxLines);
        }

        // showDivider is a Boolean, so a null value would throw when unboxed here.
        divider.setVisibility(data.showDivider ? View.VISIBLE : View.GONE);

        if (data.onClick != null) {
            DebouncedClicks.setOnDebouncedClickListener(textView, data.onClick);
        } else {
            // Without a callback the view is made non-clickable, so a listener left from an
            // earlier binding of a recycled holder is not triggered by taps.
            textView.setClickable(false);
        }
    }
}

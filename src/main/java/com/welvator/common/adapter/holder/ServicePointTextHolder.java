/*
 * Holds a list row that shows a text with its size, colour and line limit, an optional divider and
 * an optional click handler, all applied from a TextRowModel in bind.
 */
package com.welvator.common.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.R;
import com.welvator.common.utils.view.DebouncedClicks;

public class ServicePointTextHolder extends BaseViewHolder {

	public TextView textView;
	public View divider;

	public ServicePointTextHolder(ViewGroup parent) {
		super(R.layout.listitem_service_point_text_description, parent);
		textView = itemView.findViewById(R.id.text_point_text);
		divider = itemView.findViewById(R.id.divider);
	}

	public void bind(TextRowModel model) {

		// Each attribute is set on every bind, so a reused holder does not keep values from an
		// earlier row.
		textView.setText(model.text);
		textView.setTextSize(model.textSize);
		textView.setTextColor(model.textColor);

		// maxLines: 0 - unlimited, 1 - single line, otherwise the given count
		if (model.maxLines == 0) {
			textView.setSingleLine(false);
			textView.setMaxLines(Integer.MAX_VALUE);
		} else if (model.maxLines == 1) {
			textView.setSingleLine(true);
			textView.setMaxLines(1);
		} else {
			textView.setSingleLine(false);
			textView.setMaxLines(model.maxLines);
		}

		// divider
		divider.setVisibility(model.showDivider ? View.VISIBLE : View.GONE);

		// Clicks go through DebouncedClicks; without a handler the text is marked non-clickable.
		if (model.onClick != null) {
			DebouncedClicks.setOnDebouncedClickListener(textView, model.onClick);
		} else {
			textView.setClickable(false);
		}
	}
}

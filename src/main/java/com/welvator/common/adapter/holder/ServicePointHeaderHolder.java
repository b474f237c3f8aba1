/*
 * Holds a list row that shows one header line; setHeaderText hands the SpannableString straight to
 * the TextView, so its styling spans are kept.
 */
package com.welvator.common.adapter.holder;

import android.text.SpannableString;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.R;

public class ServicePointHeaderHolder extends BaseViewHolder {

	private TextView headerText;

	public ServicePointHeaderHolder(ViewGroup parent) {
		super(R.layout.listitem_service_point_simple_header, parent);
		headerText = itemView.findViewById(R.id.text);
	}

	public void setHeaderText(SpannableString headerText) {
		this.headerText.setText(headerText);
	}
}

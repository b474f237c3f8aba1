/*
 * Header row of a purchases list that shows the localized purchases label followed by the number
 * of purchases.
 */
package com.welvator.common.adapter.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.welvator.common.AppResources;

public class PurchaseTitleViewHolder extends BaseViewHolder {

	private TextView titleText;

	public PurchaseTitleViewHolder(ViewGroup parent) {
		super(AppResources.LayoutRes.listitem_purchases_title, parent);
		titleText = itemView.findViewById(AppResources.IdRes.text);
	}

	/**
	 * The label and the count are joined by one space, so a count of 7 gives the label, a space,
	 * then "7".
	 */
	public void setPurchaseCount(int purchaseCount) {
		titleText.setText(String.format("%s %s", titleText.getContext().getString(AppResources.StringRes.common_purchases), String.valueOf(purchaseCount)));
	}
}

/*
 * Full-size error panel, vertically centered, inflated from a layout holding a title, a subtitle
 * and a retry button. Both constructors run init, which inflates the children into this layout,
 * caches them and sets match-parent params and 16dp padding. showError then fills or hides each
 * part.
 */
package com.welvator.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvator.common.R;
import com.welvator.common.utils.view.DebouncedClicks;

public class ErrorView
		extends LinearLayout {
	private TextView titleView;
	private TextView subtitleView;
	private Button retryButton;


	public ErrorView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		init(context);
	}

	public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);
	}

	private void init(Context context) {
		View root = LayoutInflater.from(context).inflate(
				R.layout.layout_error_full, this, true);

		titleView = root.findViewById(R.id.text_error_title_full);
		subtitleView = root.findViewById(R.id.text_error_subtitle_full);
		retryButton = root.findViewById(R.id.button_retry_full);


		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		// Converts 16dp to pixels for the current display density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				16, context.getResources().getDisplayMetrics());

		setPadding(padding, padding, padding, padding);
	}

	/**
	 * A zero resource id for the title or subtitle hides that text view. The retry button shows
	 * only when both its label id and the callback are given, and its clicks pass through
	 * DebouncedClicks.
	 */
	public void showError(int title, int subtitle,
			int retry, DebouncedClicks.ClickCallback retryCallback) {

		if (title != 0) {
			titleView.setVisibility(VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(GONE);
		}

		if (subtitle != 0) {
			subtitleView.setVisibility(VISIBLE);
			subtitleView.setText(subtitle);
		} else {
			subtitleView.setVisibility(GONE);
		}

		if (retry != 0 && retryCallback != null) {
			retryButton.setVisibility(VISIBLE);
			retryButton.setText(retry);
			DebouncedClicks.setOnDebouncedClickListener(retryButton, retryCallback);
		} else {
			retryButton.setVisibility(GONE);
		}
	}
}

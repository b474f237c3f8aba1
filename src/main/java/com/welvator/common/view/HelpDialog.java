/*
 * Turns a given view into a button that opens a cancelable help dialog whose title and message are
 * set through the Builder. The dialog layout is inflated once, in the constructor, and reused on
 * every click. On each click the handler first tries to hide the soft keyboard. If a hide was
 * started, the dialog is shown from the result callback once the keyboard reports hidden;
 * otherwise it is shown at once.
 */
package com.welvator.common.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.welvator.common.BaseApp;
import com.welvator.customer.R;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.view.DebouncedClicks;

public class HelpDialog {
	public static class Builder {
		private final HelpDialog dialog;
		private final Context context;

		/**
		 * The click listener is installed here, in the HelpDialog constructor. Title and message
		 * are read only when a click shows the dialog, so setters called later still take effect.
		 */
		private Builder(View button) {
			this.context = button.getContext();
			this.dialog = new HelpDialog(button);
		}

		public Builder setTitle(String title) {
			dialog.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			dialog.message = message;
			return this;
		}
	}

	private String title;
	private String message;

	private String analyticsCategory;
	private String analyticsAction;
	private String analyticsLabel;

	private HelpDialog(View view) {
		final View dialogView = View.inflate(view.getContext(), R.layout.layout_help_dialog, null);

		DebouncedClicks.setOnDebouncedClickListener(view, v -> {
			// The analytics event is sent only when category, action and label are all non-null.
			if (analyticsCategory != null && analyticsAction != null && analyticsLabel != null) {
				Analytics.trackEvent(analyticsCategory, analyticsAction, analyticsLabel);
			}

			Context context = v.getContext();
			Window window = context instanceof Activity ? ((Activity) context).getWindow() : null;
			View decorView = window != null ? window.getDecorView() : null;
			IBinder windowToken = decorView != null ? decorView.getWindowToken() : null;
			boolean hasKeyboard = false;
			// When the context is not an Activity or the view has no window token, neither branch
			// below runs and no dialog appears.
			if (windowToken != null) {
				hasKeyboard = BaseApp.getComponent().getInputMethodManager()
						.hideSoftInputFromWindow(windowToken, 0, new ResultReceiver(new Handler()) {
							@Override
							protected void onReceiveResult(int resultCode, Bundle resultData) {
								// Only the two hidden result codes show the dialog; any other
								// result leaves it unshown.
								if (resultCode == InputMethodManager.RESULT_HIDDEN ||
										resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
									showDialog(v, dialogView);
								}
							}
						});
			}
			// A false result from hideSoftInputFromWindow means no hide was started, so no
			// callback will come and the dialog is shown directly.
			if (windowToken != null && !hasKeyboard) {
				showDialog(v, dialogView);
			}
		});
	}

	private void showDialog(View v, View dialogView) {
		// The reused view may still be attached to the previous dialog; a view can have only one
		// parent, so it is detached before setView.
		ViewParent parent = dialogView.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(dialogView);
		}

		TextView titleView = dialogView.findViewById(R.id.text_title);
		TextView messageView = dialogView.findViewById(R.id.text_message);
		View buttonOk = dialogView.findViewById(R.id.button_ok);

		titleView.setText(title);
		messageView.setText(message);

		// A new AlertDialog is built on every click; only the content view is shared between them.
		AlertDialog dialog = new AlertDialog.Builder(v.getContext())
				.setView(dialogView)
				.setCancelable(true)
				.create();

		DebouncedClicks.setOnDebouncedClickListener(buttonOk, v1 -> {
			dialog.dismiss();
		});

		dialog.show();
	}

	public static Builder builder(View button) {
		return new Builder(button);
	}
}

/*
 * Opens the system share chooser for plain text. The text is either given by the caller or is a
 * news link built from the app's web URI.
 */
package com.welvator.common.utils;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.ShareCompat;

import com.welvator.common.AppComponent;
import com.welvator.common.R;

/***
 * 分享
 */
public class ShareUtils {

	public static void shareText(Activity activity, String text) {
		ShareCompat.IntentBuilder.from(activity)
                .setChooserTitle((CharSequence)"...")
				.setType("text/plain")
				.setText((CharSequence)text)
				.startChooser();
	}

	//分享新闻链接
	public static void shareNews(Activity activity, String uuid) {
		if (activity == null || uuid == null) {
			return;
		}

		// The event is counted only after the null check, so ignored calls are not tracked. The
		// link then replaces any path on the web URI with "post" and appends the uuid as given,
		// without escaping it.
		Analytics.trackEvent("UX", "Click on sharing", "Click on news sharing");

		//在URL路径中包含uuid
		Uri uri = AppComponent.getInstance().getWebUri().buildUpon()
				.path("post")
				.appendEncodedPath(uuid)
				.build();

		String shareHeader = activity.getString(R.string.news_share) + "...";
		ShareCompat.IntentBuilder.from(activity)
				.setChooserTitle((CharSequence)(shareHeader))
				.setType("text/plain")
				.setText((CharSequence) uri.toString())
				.startChooser();
	}
}

/*
 * Makes links in a TextView open in a Custom Tab. enableUrlTransformation installs a
 * TransformationMethod, and each time the view's text is transformed it swaps every URLSpan in
 * that text for a CustomTabUrlSpan over the same range. Tapping such a span calls openCustomTab.
 * That method builds a tab tinted with the app's primary color, adds a referrer naming this app,
 * and swallows the error when no activity can open the URL.
 */
package com.welvator.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.TransformationMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.welvator.common.R;

/**
 * 链接使用
 */
public class LinkUtils {

    /**
     * 将文本中的网页链接替换为使用 GoogleChrome Custom Tabs 打开的链接。
     */
    public static void enableUrlTransformation(TextView textView) {
        // A null view is ignored.
        if (textView == null) {
            return;
        }
        textView.setMovementMethod(null);
        textView.setTransformationMethod(new LinkifyTransformation());
    }

    /**
     * GoogleChrome Custom Tabs
     */
    public static void openCustomTab(Context context, String uri) {
        CustomTabsIntent intent = new CustomTabsIntent.Builder()
                        .setToolbarColor(ContextCompat.getColor(context, R.color.color_primary))
                        .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            intent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));
        }
        //不支持
        try {
            intent.launchUrl(context, Uri.parse(uri));
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击后GoogleChrome Custom Tabs
     */
    static public class CustomTabUrlSpan extends URLSpan {

        public CustomTabUrlSpan(String url) {
            super(url);
        }

        //点击事件
        @Override
        public void onClick(View view) {
            LinkUtils.openCustomTab(view.getContext(), getURL());
        }
    }

    //SpannableString - CustomTabUrlSpan
    static private class LinkifyTransformation implements TransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            if (!(view instanceof TextView)) {
                return source;
            }
            TextView textView = (TextView)view;
            // Only text that is already Spannable is rewritten; plain text comes back unchanged,
            // so the spans must exist before the view is transformed.
            if (textView.getText() == null || !(textView.getText() instanceof Spannable)) {
                return source;
            }
            // Spans are read from and edited in the view's current text, not source, and that same
            // Spannable is returned.
            Spannable text = (Spannable)textView.getText();
            int len = textView.length();
            //替换用户标记文本URLSpan为CustomTabUrlSpan
            URLSpan[] spans = text.getSpans(0, len, URLSpan.class);
            for (URLSpan span : spans) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                String url = span.getURL();
                // The old span is removed before the new one is added, so the range carries a
                // single link. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside it.
                text.removeSpan(span);
                text.setSpan(new CustomTabUrlSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return text;
        }

        @Override
        public void onFocusChanged(View view,
                                   CharSequence sourceText,
                                   boolean focused,
                                   int direction,
                                   Rect previouslyFocusedRect) {
        }
    }
}

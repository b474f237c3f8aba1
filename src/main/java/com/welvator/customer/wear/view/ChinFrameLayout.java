/*
 * Frame layout that, on round screens reporting a bottom system inset, shifts its content down by
 * half that inset so it stays centred in the visible area.
 */
package com.welvator.customer.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public final class ChinFrameLayout extends FrameLayout {

    public ChinFrameLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChinFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public WindowInsets onApplyWindowInsets(final WindowInsets insets) {
        if (insets != null && insets.isRound()) {
            int chinSize = insets.getSystemWindowInsetBottom();
            if (chinSize > 0) {
                // Example: a 30 px bottom inset moves the content down 15 px.
                setTranslationY(chinSize / 2.0f);
                invalidate();
            }
        }
        return super.onApplyWindowInsets(insets);
    }

}

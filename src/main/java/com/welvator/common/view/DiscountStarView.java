package com.welvator.common.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A star background with an icon drawn over it.
 */
public class DiscountStarView extends AppCompatImageView {

    public DiscountStarView(Context context) {
        super(context);
    }

    public DiscountStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscountStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An icon of 0 shows the background alone.
     */
    public void setIcons(@DrawableRes int iconRes, @DrawableRes int backgroundRes) {
        setBackgroundResource(backgroundRes);
        setImageResource(iconRes);
    }
}

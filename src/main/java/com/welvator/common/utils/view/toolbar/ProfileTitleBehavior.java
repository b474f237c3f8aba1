/*
 * A coordinator behavior that repositions a title view as the AppBarLayout it depends on scrolls.
 * Collapse progress is the bar's offset divided by its total scroll range. Progress slides the
 * title right by up to horizontalOffset and pins it to the bar's bottom edge, lifted by a vertical
 * offset that shrinks to zero. The title fades out over the last 30% of the collapse. Offsets are
 * 40dp and 16dp when inflated from XML, or come from dimension resources otherwise.
 */
package com.welvator.common.utils.view.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Moves and fades the profile title as the app bar collapses.
 */

public class ProfileTitleBehavior extends CoordinatorLayout.Behavior<View> {
    private final float horizontalOffset;
    private final float verticalOffset;

    public ProfileTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        horizontalOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
        verticalOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics);
    }

    public ProfileTitleBehavior(Context context, int horizontalOffsetRes, int verticalOffsetRes) {
        super(context, null);
        Resources resources = context.getResources();
        horizontalOffset = resources.getDimensionPixelSize(horizontalOffsetRes);
        verticalOffset = resources.getDimensionPixelSize(verticalOffsetRes);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        final int height = child.getHeight();
        // Waits until the title has been measured. Returning false tells the parent that nothing
        // changed.
        if (height > 0) {
            AppBarLayout abl = (AppBarLayout) dependency;
            int tsr = abl.getTotalScrollRange();
            // getY is 0 when the bar is expanded and minus the scroll range when collapsed, so
            // progress runs from 0 to 1. For example, y -150 with a range of 300 gives 0.5.
            float progress = Math.abs(dependency.getY()) / tsr;
            float topOffset = verticalOffset * (1 - progress);

            final CoordinatorLayout.LayoutParams
                    coordinatorLayoutLayoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            coordinatorLayoutLayoutParams.leftMargin = (int) (horizontalOffset * progress);
            // Bar bottom minus title height, lifted by topOffset. For example, bar height 400, y
            // -150, title 50 and topOffset 8 give 400-50-150-8=192.
            coordinatorLayoutLayoutParams.topMargin =
                    (int) (dependency.getHeight() - height + dependency.getY() - topOffset);
            child.setLayoutParams(coordinatorLayoutLayoutParams);

            // Alpha stays at 1 up to 0.7 progress, then falls linearly: 0.85 gives 0.5 and 1 gives
            // 0.
            float alpha = progress > 0.7f ? 1f - (progress - 0.7f) / 0.3f : 1f;
            child.setAlpha(alpha);

            return true;
        }
        return false;
    }
}

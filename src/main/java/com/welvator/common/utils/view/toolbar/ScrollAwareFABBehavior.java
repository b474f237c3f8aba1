/*
 * Floating action button behavior that hides the button while nested content scrolls down and
 * shows it again on scrolling up. onStartNestedScroll accepts every purely vertical nested scroll,
 * so that onNestedScroll receives the consumed distances. A disabled button is left as it is.
 */
package com.welvator.common.utils.view.toolbar;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    public ScrollAwareFABBehavior() {
        super();
    }

    /**
     * Layouts that attach this behavior through an attribute inflate it with this two-argument
     * constructor.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionButton child,
                                       View directTargetChild,
                                       View target,
                                       int nestedScrollAxes,
                                       int type) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout,
                child,
                directTargetChild,
                target,
                nestedScrollAxes,
                type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               FloatingActionButton child,
                               View target,
                               int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed,
                               int type) {
        super.onNestedScroll(coordinatorLayout,
                child,
                target,
                dxConsumed,
                dyConsumed,
                dxUnconsumed,
                dyUnconsumed,
                type);
        if (!child.isEnabled()) {
            return;
        }
        // Uses the consumed distance, so the button reacts only while the scrolling view actually
        // moves. The visibility checks stop the same hide or show from being repeated on every
        // scroll step.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and the FAB is currently visible -> hide the FAB
            child.hide(new ShowHideAnimator());
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // User scrolled up and the FAB is currently not visible -> show the FAB
            child.show();
        }
    }

    /**
     * CoordinatorLayout does not send nested scroll events to GONE children. Switching to
     * INVISIBLE after the hide animation keeps onNestedScroll running, so that scrolling up can
     * show the button again.
     */
    private class ShowHideAnimator extends FloatingActionButton.OnVisibilityChangedListener {
        @Override
        public void onHidden(FloatingActionButton fab) {
            super.onHidden(fab);
            // Now hide the FAB
            fab.setVisibility(View.INVISIBLE);
        }
    }
}

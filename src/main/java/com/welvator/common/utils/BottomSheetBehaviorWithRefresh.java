/*
 * Adjusts BottomSheetBehavior so an inner scrolling view can handle nested pre-scroll instead of
 * the sheet. onInterceptTouchEvent samples the sheet state on each touch into lastState, and
 * onNestedPreScroll reads that field to decide whether to call the base handling. attachTo
 * installs the behaviour on a CoordinatorLayout child in code, or returns the one already
 * installed.
 */
package com.welvator.common.utils;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * BottomSheetBehavior that does not consume nested pre-scroll of inner scrolling views
 * while the sheet was in STATE_EXPANDED state at the last touch event.
 *
 * The original behavior becomes active again once the state is STATE_COLLAPSED.
 */

public class BottomSheetBehaviorWithRefresh<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Only the expanded and collapsed states are recorded. Dragging, settling and other states
     * keep the previous value, so a sheet seen as expanded stays that way until a touch sees it
     * collapsed.
     */
    private int lastState = STATE_COLLAPSED;

    /**
     * Used by attachTo, which builds the behaviour in code rather than from layout attributes.
     */
    private BottomSheetBehaviorWithRefresh() {

    }

    public BottomSheetBehaviorWithRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (getState() == STATE_EXPANDED) {
            lastState = BottomSheetBehavior.STATE_EXPANDED;
        } else if (getState() == STATE_COLLAPSED){
            lastState = STATE_COLLAPSED;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int type) {
        // When the base call is skipped, consumed is left as passed, so the inner view gets the
        // whole scroll delta.
        if (lastState != STATE_EXPANDED) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    public static <V extends View> BottomSheetBehaviorWithRefresh<V> attachTo(V child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // A behaviour can only live in CoordinatorLayout params, so any other layout params are
        // rejected.
        if (!(lp instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) lp;

        BottomSheetBehaviorWithRefresh<V> bsb;
        CoordinatorLayout.Behavior b = params.getBehavior();
        // An existing behaviour of this class is reused, so repeated calls return the same
        // instance; any other behaviour is replaced.
        if (!(b instanceof BottomSheetBehaviorWithRefresh)) {
            bsb = new BottomSheetBehaviorWithRefresh<>();
            params.setBehavior(bsb);
        } else {
            bsb = (BottomSheetBehaviorWithRefresh) b;
        }

        return bsb;
    }

}

/*
 * ViewPager that swallows IllegalArgumentException and ArrayIndexOutOfBoundsException thrown while
 * intercepting touches, then reports no interception so the event goes to the children.
 */
package com.welvator.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ignored) {
		}
		return false;
	}
}

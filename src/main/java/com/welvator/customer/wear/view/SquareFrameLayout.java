/*
 * Frame layout that forces square measurement by reusing one dimension's measure spec for both,
 * with the dimension chosen from a styled attribute read once in the constructor.
 */
package com.welvator.customer.wear.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvator.customer.AppResources;

public final class SquareFrameLayout extends FrameLayout {

    public static final SquareFrameLayoutCompanion Companion = new SquareFrameLayoutCompanion();

    private static final int MODE_WIDTH = 0;
    private static final int MODE_HEIGHT = 1;

    private int aspectMode = MODE_WIDTH;

    public SquareFrameLayout(final Context context) {
        this(context, null);
    }

    public SquareFrameLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppResources.Styleable.SquareFrameLayout, 0, 0);

        // Index 0 of the styleable array is taken as the mode; a missing attribute falls back to
        // width.
        aspectMode = a.hasValue(0) ? a.getInt(0, MODE_WIDTH) : MODE_WIDTH;

        a.recycle();
    }

    @Override
    public void onMeasure(final int widthSpec, final int heightSpec) {
        // Passing the width spec as both specs makes a 300 px exact width yield a 300x300 layout;
        // a mode value other than 0 or 1 measures normally.
        if (aspectMode == MODE_WIDTH) {
            super.onMeasure(widthSpec, widthSpec);
        } else if (aspectMode == MODE_HEIGHT) {
            super.onMeasure(heightSpec, heightSpec);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }


    public static final class SquareFrameLayoutCompanion {

    }

}

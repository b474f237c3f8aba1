/*
 * Keeps a frame square by measuring it from one side. An optional XML mode attribute, read once in
 * the constructor, chooses whether the width or the height measure spec sizes both sides.
 */
package com.welvator.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvator.common.R;

public class SquareFrameLayout extends FrameLayout {

    // 0 squares the layout by its width, any other value by its height
    private int mode = 0;

    public SquareFrameLayout(Context context) {
        this(context, null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SquareFrameLayout, 0, 0);
        // Without the attribute, the field keeps its default of 0, which squares by width.
        if (a.hasValue(R.styleable.SquareFrameLayout_mode)) {
            mode = a.getInt(R.styleable.SquareFrameLayout_mode, 0);
        }
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the one chosen spec for both axes makes FrameLayout measure a square. For
        // example, mode 0 with a width spec of exactly 300px measures 300 by 300, whatever height
        // the parent offered.
        final int measureSpec = (mode == 0) ? widthMeasureSpec : heightMeasureSpec;
        super.onMeasure(measureSpec, measureSpec);
    }
}

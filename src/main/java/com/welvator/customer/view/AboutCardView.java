/*
 * Draws the center drawable horizontally centered at the top, then repeats the left and right
 * drawables outward from its edges until they pass the view's edges. onMeasure sizes the view from
 * the center drawable alone, and each piece is drawn at its own intrinsic height without scaling.
 */
package com.welvator.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.welvator.customer.R;

public class AboutCardView extends View {
    private final Drawable centerDrawable;
    private final Drawable leftDrawable;
    private final Drawable rightDrawable;

    public AboutCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AboutCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        centerDrawable = ContextCompat.getDrawable(context, R.drawable.about_card_center);
        leftDrawable = ContextCompat.getDrawable(context, R.drawable.about_card_left);
        rightDrawable = ContextCompat.getDrawable(context, R.drawable.about_card_right);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                measureSize(widthMeasureSpec, centerDrawable.getIntrinsicWidth()),
                measureSize(heightMeasureSpec, centerDrawable.getIntrinsicHeight())
        );
    }

    /**
     * UNSPECIFIED yields the intrinsic size, AT_MOST caps it (intrinsic 300 with a limit of 200
     * gives 200), and EXACTLY takes the spec size.
     */
    private int measureSize(int measureSpec, int size) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(size, specSize);
            case MeasureSpec.EXACTLY:
                return specSize;
            default:
                return size;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();

        int centerWidth = centerDrawable.getIntrinsicWidth();
        int centerHeight = centerDrawable.getIntrinsicHeight();
        // For example, a width of 500 and a center width of 100 give bounds from 200 to 300.
        int centerLeft = (width - centerWidth) / 2;
        int centerRight = centerLeft + centerWidth;
        centerDrawable.setBounds(centerLeft, 0, centerRight, centerHeight);
        centerDrawable.draw(canvas);

        int leftWidth = leftDrawable.getIntrinsicWidth();
        int leftHeight = leftDrawable.getIntrinsicHeight();
        int leftRight = centerLeft;
        int leftLeft = leftRight - leftWidth;
        // Tiles leftward while a tile's right edge is at or past 0. With a tile width of 60 the
        // tiles cover 140–200, 80–140, 20–80 and -40–20, then stop. The tile widths must be
        // positive for both loops to end.
        while (leftLeft + leftWidth >= 0) {
            leftDrawable.setBounds(leftLeft, 0, leftRight, leftHeight);
            leftDrawable.draw(canvas);

            leftRight -= leftWidth;
            leftLeft -= leftWidth;
        }

        int rightWidth = rightDrawable.getIntrinsicWidth();
        int rightHeight = rightDrawable.getIntrinsicHeight();
        int rightLeft = centerRight;
        int rightRight = rightLeft + rightWidth;
        // Tiles rightward while a tile starts inside the view. With a tile width of 60 and a view
        // width of 500, tiles start at 300, 360, 420 and 480, and the canvas clips the last one at
        // the edge.
        while (rightLeft < width) {
            rightDrawable.setBounds(rightLeft, 0, rightRight, rightHeight);
            rightDrawable.draw(canvas);

            rightLeft += rightWidth;
            rightRight += rightWidth;
        }
    }
}

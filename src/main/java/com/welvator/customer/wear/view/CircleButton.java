/*
 * Custom view that draws a white filled circle over a blurred coloured glow of the same radius,
 * centred in the view; a software layer is set so the blur mask filter actually renders.
 */
package com.welvator.customer.wear.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public final class CircleButton extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    {
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private final Paint glowPaint = new Paint();

    {
        glowPaint.setMaskFilter(new BlurMaskFilter(32.0f, BlurMaskFilter.Blur.NORMAL));
        glowPaint.setColor(0xFFF7B219);
        glowPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Always zero, so the glow sits directly behind the circle rather than offset below it.
     */
    private final int inset;

    {
        inset = 0;
    }

    private final RectF bounds = new RectF();
    {
        // Blur mask filters need software rendering
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public CircleButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Diameter is the smaller padded dimension; for a 200x160 view with no padding it is 160.
        final int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom() - inset * 2);

        // The centre uses the full view size, not the padded area, so uneven padding moves the
        // circle relative to the padded region.
        final float cx = getWidth() / 2.0f;
        final float cy = getHeight() / 2.0f;

        bounds.set(cx, cy + inset, cx + size, cy + size + inset);

        // The glow is drawn first so the white fill covers its centre and only the blurred edge
        // shows around the circle.
        canvas.drawCircle(cx, cy + inset, size / 2.0f, glowPaint);
        canvas.drawCircle(cx, cy, size / 2.0f, fillPaint);
    }

}

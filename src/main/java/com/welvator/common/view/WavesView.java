/*
 * Draws a wave drawable tiled across the top of the view, starting from the horizontal centre so
 * the tiling is symmetric, and fills everything below the tiles with white. When a dimension is
 * not given exactly, the view measures to the drawable's intrinsic size.
 */
package com.welvator.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.welvator.common.AppResources;

public class WavesView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable wave;
    private int waveWidth;
    private int waveHeight;

    public WavesView(Context context) {
        this(context, null);
    }

    public WavesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WavesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        wave = ContextCompat.getDrawable(context, AppResources.DrawableRes.waves);
        waveWidth = wave.getIntrinsicWidth();
        waveHeight = wave.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int startPosition = (int)(width / 2f);

        // Tiles are laid rightward from the centre until they pass the right edge, then leftward
        // from one tile before the centre until one covers x = 0. For example, with width 300 and
        // tile 100: 150 and 250 on the right, 50 and -50 on the left.
        for (int i = startPosition; i <= width; i += waveWidth) {
            wave.setBounds(i, 0, i + waveWidth, waveHeight);
            wave.draw(canvas);
        }

        for (int i = startPosition - waveWidth; i > -waveWidth; i -= waveWidth) {
            wave.setBounds(i, 0, i + waveWidth, waveHeight);
            wave.draw(canvas);
        }

        if (height > waveHeight) {
            // The fill starts one pixel above the bottom of the tiles, so they overlap and no gap
            // shows between the waves and the white area.
            canvas.drawRect(0, waveHeight-1, width, height, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : waveWidth;
        int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : waveHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}

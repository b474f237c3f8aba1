/*
 * Draws layers of a repeating wave drawable, scrolled horizontally, above a solid white fill that
 * covers the height below the waves. Each Wave layer sets its own starting shift, opacity,
 * vertical position and speed factor. setOffset moves all layers by the offset times their speed.
 * setWaves replaces the layers, falling back to three built-in ones, and keeps them sorted so the
 * most transparent layer is drawn first.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WavesAnimView extends View {
    private static final List<Wave> defaultWaves;
    static {
        defaultWaves = new ArrayList<>();
        // The defaults, in constructor order, are offsetFactor, alpha, speed and top, where
        // offsetFactor and top are fractions of the drawable's size.
        defaultWaves.add(new Wave(0.23f, 0.4f, 0.1f, 0.0f));
        defaultWaves.add(new Wave(0.77f, 0.8f, 0.3f, 0.1f));
        defaultWaves.add(new Wave(0.0f, 1.0f, 0.5f, 0.2f));

    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Wave> waves = new ArrayList<>();
    private Drawable wave;
    private int waveWidth;
    private int waveHeight;
    private float offset;

    public WavesAnimView(Context context) {
        this(context, null);
    }

    public WavesAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WavesAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Tiles come from the drawable's intrinsic size, which both measuring and drawing use.
        wave = ContextCompat.getDrawable(context, AppResources.DrawableRes.wave);
        waveWidth = wave.getIntrinsicWidth();
        waveHeight = wave.getIntrinsicHeight();
        setWaves(null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                    ? MeasureSpec.getSize(widthMeasureSpec) : waveWidth;
        int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : waveHeight;
        // The measured width is one tile wider than the requested width; onDraw also fills from
        // -waveWidth, so layers can move sideways without exposing an edge.
        setMeasuredDimension(measuredWidth + waveWidth, measuredHeight);
    }

    public void setWaves(List<Wave> waves) {
        synchronized (this.waves) {
            this.waves.clear();
            // A null or empty list means the defaults are used. Layers are sorted by alpha
            // ascending so stronger layers draw on top.
            if (waves != null && waves.size() > 0) {
                this.waves.addAll(waves);
            } else {
                this.waves.addAll(defaultWaves);
            }
            Collections.sort(this.waves);
        }
        invalidate();
    }

    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (Wave wv : waves) {
            // Worked example: with waveWidth 100, offsetFactor 0.77 and speed 0.3, an offset of
            // 200 gives x = 77 + 60 = 137, and 237 is passed on.
            float x = wv.offsetFactor * waveWidth + offset * wv.speed;
            drawWave(canvas, x + waveWidth, width, wv.top * waveHeight, wv.alpha);
        }
        // Below the wave strip the rest of the view is filled white.
        if (height > waveHeight) {
            canvas.drawRect(-waveWidth, waveHeight, width + waveWidth, height, paint);
        }
    }

    private void drawWave(Canvas canvas, float x, int width, float top, float alpha) {
        wave.setAlpha((int) (255*alpha));

        // x is wrapped by whole tiles into the range -waveWidth to width, and tiles are then laid
        // rightward and leftward from it to cover the width. For example, with width 300, tile 100
        // and x 450: x becomes 250, and tiles go at 250, 150, 50 and -50.
        while (x < -waveWidth) {
            x += waveWidth;
        }
        while (x > width) {
            x -= waveWidth;
        }

        for (int i = (int) x; i <= width; i += waveWidth) {
            wave.setBounds(i, (int) top, i + waveWidth, (int) (top + waveHeight));
            wave.draw(canvas);
        }
        for (int i = (int) x - waveWidth; i > -waveWidth; i -= waveWidth) {
            wave.setBounds(i, (int) top, i + waveWidth, (int) (top + waveHeight));
            wave.draw(canvas);
        }
    }

    /**
     * One wave layer. compareTo orders layers by alpha only, so layers with equal alpha compare as
     * equal.
     */
    public static class Wave implements Comparable<Wave> {

        private final float offsetFactor;
        private final float alpha;
        private final float speed;
        private final float top;

        Wave(float offsetFactor, float alpha, float speed, float top) {
            this.offsetFactor = offsetFactor;
            this.alpha = alpha;
            this.speed = speed;
            this.top = top;
        }

        @Override
        public int compareTo(Wave another) {
            return this.alpha < another.alpha ? -1 : this.alpha == another.alpha ? 0 : 1;
        }
    }
}

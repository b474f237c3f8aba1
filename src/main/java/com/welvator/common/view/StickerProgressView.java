/*
 * Draws a circular progress indicator split into up to 12 arc segments, optionally with a tinted
 * centre icon, a translucent back disc, blurred shadows and animated rays around the edge. The
 * disc, track, icon and shadow are drawn once into a square cached bitmap by renderBitmap, which
 * uses renderTrack and createShadow; onDraw reuses that bitmap until the view size changes or
 * setIcon or setMax drops it. The rays are drawn live on each frame. A ValueAnimator rotates them,
 * each Ray steps through its own grow, hold and shrink cycle, and onDraw posts another invalidate
 * every 16 ms while rays are on. The icon, max, progress and cache fields are guarded by a shared
 * lock.
 */
package com.welvator.common.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.welvator.common.AppResources;

import java.util.Random;

public class StickerProgressView extends View {

    /**
     * Applied only to the shadow canvas in createShadow, so the blurred alpha mask is drawn with
     * anti-aliasing, bitmap filtering and dithering.
     */
    private static final DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
            Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private final Object lock = new Object();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF trackBounds = new RectF();
    private final Paint raysPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Holds 24 rays, two for each of the 12 positions; they are filled in the constructor.
     */
    private final Ray[] rays = new Ray[12 * 2];

    private Handler handler = new Handler();
    /**
     * Re-posted by onDraw every 16 ms while rays are enabled, which drives the ray animation frame
     * by frame.
     */
    private Runnable invalidateTask = this::invalidate;
    /**
     * Written by the animator's update listener and read in onDraw, so it is volatile.
     */
    private volatile float raysRotation = 0;
    private Paint backPaint;
    private Drawable icon;
    /**
     * Square bitmap of side min(width, height) that holds the static picture; null or recycled
     * means onDraw must render it again.
     */
    private Bitmap cache;
    private ValueAnimator raysAnimator;

    private int max;
    private int progress;
    private final int trackColor;
    private final int progressColor;
    private final float trackScale;
    private final float iconScale;
    private final float backScale;
    private final float backAlpha;
    private final boolean backEnabled;
    private final boolean shadowEnabled;
    private boolean raysEnabled;
    private float raysMaxLength;
    private float raysBackPadding;

    public StickerProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue typedValue = new TypedValue();

        // The theme's colorPrimary is read here as the default for both the progress colour and
        // the ray colour.
        TypedArray primaryColor = context.obtainStyledAttributes(typedValue.data,
                new int[]{AppResources.AttrIds.colorPrimary});
        int defaultColor = primaryColor.getColor(0, 0);
        primaryColor.recycle();

        TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.StickerProgressView, defStyleAttr, 0);
        max = attributes.getInt(AppResources.StyleableIds.StickerProgressView_sticker_max, 0);
        progress = attributes.getInt(AppResources.StyleableIds.StickerProgressView_sticker_progress, 0);
        // Clamps the attribute values: max falls back to 12 when it is non-positive or above 12,
        // and progress is kept in 0..max.
        if (max <= 0 || max > 12) {
            max = 12;
        }
        if (progress <= 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        trackColor = attributes.getColor(AppResources.StyleableIds.StickerProgressView_sticker_track_color, Color.WHITE);
        progressColor = attributes.getColor(AppResources.StyleableIds.StickerProgressView_sticker_progress_color,
                defaultColor);
        trackScale = attributes.getFloat(AppResources.StyleableIds.StickerProgressView_sticker_track_scale, 0.8f);
        // From Lollipop the drawable is read straight from the attributes; on older versions it
        // goes through AppCompatResources with the resource id, and -1 means no icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = attributes.getDrawable(AppResources.StyleableIds.StickerProgressView_sticker_icon_src);
        } else {
            int iconResId = attributes.getResourceId(
                    AppResources.StyleableIds.StickerProgressView_sticker_icon_src, -1);
            icon = iconResId != -1 ? AppCompatResources.getDrawable(context, iconResId) : null;
        }
        iconScale = attributes.getFloat(AppResources.StyleableIds.StickerProgressView_sticker_icon_scale, 0.5f);
        backScale = attributes.getFloat(AppResources.StyleableIds.StickerProgressView_sticker_back_scale, 1f);
        backEnabled = attributes.getBoolean(AppResources.StyleableIds.StickerProgressView_sticker_back_enable, true);
        backAlpha = attributes.getFloat(AppResources.StyleableIds.StickerProgressView_sticker_back_alpha, 0.2f);
        shadowEnabled = attributes.getBoolean(AppResources.StyleableIds.StickerProgressView_sticker_shadow_enable, true);
        raysEnabled = attributes.getBoolean(AppResources.StyleableIds.StickerProgressView_sticker_rays_enable, false);
        raysMaxLength = attributes.getDimension(AppResources.StyleableIds.StickerProgressView_sticker_rays_max_length, 50);
        int raysColor = attributes.getColor(AppResources.StyleableIds.StickerProgressView_sticker_rays_color,
                defaultColor);
        float raysWidth = attributes.getDimension(AppResources.StyleableIds.StickerProgressView_sticker_rays_width, 1);
        raysBackPadding = attributes.getDimension(AppResources.StyleableIds.StickerProgressView_sticker_rays_back_padding, 0);
        attributes.recycle();

        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setColor(0x50000000);
        backPaint.setAlpha(128);

        raysPaint.setStyle(Paint.Style.STROKE);
        raysPaint.setStrokeCap(Paint.Cap.ROUND);
        raysPaint.setStrokeWidth(raysWidth);
        raysPaint.setColor(raysColor);

        // Rays come in pairs 4 degrees either side of base angles -75, -45, ... 255, which are 30
        // degrees apart. The first pair sits at -79 and -71.
        float baseAngle = -75;
        for (int i = 0, ir = 0; i < 12; i++) {
            rays[ir++] = new Ray(baseAngle - 4);
            rays[ir++] = new Ray(baseAngle + 4);
            baseAngle += 30;
        }

        // The animator is not started in the layout editor, where rays are drawn once and left
        // still.
        if (!isInEditMode()) {
            setRaysAnimationEnabled(raysEnabled);
        }
    }

    /**
     * Enabling creates and starts the animator only when none is running, so repeated calls never
     * stack animators. It turns raysRotation from 0 to 360 over 20 s, looping linearly. Disabling
     * ends the animator and removes any pending invalidate so the frame loop in onDraw stops.
     */
    public void setRaysAnimationEnabled(boolean enabled) {
        raysEnabled = enabled;
        if (enabled) {
            if (raysAnimator == null) {
                raysAnimator = ValueAnimator.ofFloat(0, 360);
                raysAnimator.setInterpolator(new LinearInterpolator());
                raysAnimator.setRepeatMode(ValueAnimator.RESTART);
                raysAnimator.setRepeatCount(ValueAnimator.INFINITE);
                raysAnimator.setDuration(20000);
                raysAnimator.addUpdateListener(animation -> raysRotation = (Float) animation.getAnimatedValue());
                raysAnimator.start();
            }
            invalidate();
        } else {
            if (raysAnimator != null) {
                raysAnimator.end();
                raysAnimator = null;
            }
            handler.removeCallbacks(invalidateTask);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            setRaysAnimationEnabled(raysEnabled);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is saved and restored around the disable call so that onAttachedToWindow can
        // restart the rays if they were on before the view was detached.
        boolean enabled = raysEnabled;
        setRaysAnimationEnabled(false);
        raysEnabled = enabled;
        super.onDetachedFromWindow();
    }

    /**
     * An id of 0 clears the icon. The cached bitmap is dropped so the next onDraw renders the new
     * icon.
     */
    public void setIcon(int imageResId) {
        Drawable icon = imageResId != 0 ? ContextCompat.getDrawable(getContext(), imageResId) : null;
        synchronized (lock) {
            this.icon = icon;
            if (cache != null) {
                cache.recycle();
                cache = null;
            }
        }
        invalidate();
    }

    public synchronized void setMax(int max) {
        synchronized (lock) {
            // Values of 0 or below, and of 12 or more, become 12. Progress is then cut down to the
            // new max and the cache is dropped so the segments are redrawn.
            this.max = max <= 0 || max >= 12 ? 12 : max;
            if (progress > this.max) {
                progress = this.max;
            }
            if (cache != null) {
                cache.recycle();
                cache = null;
            }
        }
        invalidate();
    }


    public void setProgress(int progress) {
        synchronized (lock) {
            // Negative values become 0 and values above max become max. For example, with max 5,
            // setProgress(7) stores 5.
            if (progress <= 0) {
                progress = 0;
            }
            this.progress = progress > max ? max : progress;
        }
        invalidate();
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if (width == 0 || height == 0) {
            return;
        }

        int imageSize = Math.min(width, height);
        // With the back disc on, backScale sets its diameter as a share of the square, and the
        // remaining margin is room for the shadow blur.
        float backSize = backEnabled ? imageSize * backScale : imageSize;

        synchronized (lock) {
            // The bitmap is rebuilt when it is missing, recycled, or no longer matches the square
            // side. The new one is rendered before the old one is recycled, and the bitmap is
            // drawn centred on the longer axis.
            if (cache == null || cache.isRecycled() || cache.getWidth() != imageSize || cache.getHeight() != imageSize) {
                Bitmap newCache = renderBitmap(imageSize, backSize);
                if (cache != null) {
                    cache.recycle();
                }
                cache = newCache;
            }
            canvas.drawBitmap(cache, (width - cache.getWidth()) / 2f, (height - cache.getHeight()) / 2f, null);
        }

        if (raysEnabled) {
            float midX = width / 2f;
            float midY = height / 2f;
            float angleOffset = raysRotation;
            // Rays start raysBackPadding beyond the edge of the back disc. Each is a line pointing
            // outward at its base angle plus the current rotation, and its length is its animated
            // length times raysMaxLength.
            float offset = raysBackPadding + backSize / 2f;
            for (Ray ray : rays) {
                float length = ray.getLength() * raysMaxLength;
                double angle = Math.toRadians(ray.baseAngle + angleOffset);
                double x1 = Math.cos(angle) * offset;
                double y1 = Math.sin(angle) * offset;

                double x2 = Math.cos(angle) * (offset + length);
                double y2 = Math.sin(angle) * (offset + length);

                canvas.drawLine((float) (midX + x1), (float) (midY + y1), (float) (midX + x2), (float) (midY + y2), raysPaint);

                // Ray state only advances outside the editor, so the preview shows a fixed frame.
                if (!isInEditMode()) {
                    ray.update();
                }
            }
            if (!isInEditMode()) {
                handler.postDelayed(invalidateTask, 16);
            }
        }
    }

    /**
     * Sizes derive from backSize. For example, with backSize 100 and trackScale 0.8, the stroke is
     * 8, the track bitmap is 80 px and the radius is 72. The back disc gets an outer blurred
     * shadow whose blur is (imageSize - backSize) / 2.5, and then a fill in trackColor at
     * backAlpha opacity.
     */
    private Bitmap renderBitmap(int imageSize, float backSize) {
        Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float midX = imageSize / 2f;
        float midY = imageSize / 2f;
        float stroke = backSize * 0.08f;
        float size = backSize * trackScale;
        float radius = size - stroke;

        if (backEnabled) {
            if (shadowEnabled) {
                float blur = (imageSize - backSize) / 2.5f;
                backPaint.setColor(0x50000000);
                backPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.OUTER));
                canvas.drawCircle(midX, midY, backSize / 2f, backPaint);
                backPaint.setColor(0x20000000);
                backPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.INNER));
            }

            trackPaint.setColor(trackColor);
            trackPaint.setStyle(Paint.Style.FILL);
            trackPaint.setAlpha((int) (255 * backAlpha));
            canvas.drawCircle(midX, midY, backSize / 2f, trackPaint);
        }

        // The track bitmap is smaller than the square. When shadows are on, it is replaced by a
        // full-size copy that has a glow behind it, and every intermediate bitmap is recycled once
        // it has been drawn.
        Bitmap track = renderTrack(size, stroke, radius);
        if (shadowEnabled) {
            Bitmap shadow = createShadow(track, imageSize, 0x90000000);
            track.recycle();
            track = shadow;
        }
        canvas.drawBitmap(track, (imageSize - track.getWidth()) / 2f,
                (imageSize - track.getHeight()) / 2f, null);
        track.recycle();
        return bitmap;
    }

    /**
     * Draws the segmented ring and the icon into a size×size bitmap. The arc bounds are inset by
     * half the stroke so the stroke stays inside the bitmap. This method changes trackPaint's
     * style, width and alpha, which the back-disc fill in renderBitmap had set.
     */
    private Bitmap renderTrack(float size, float stroke, float radius) {
        Bitmap texture = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(texture);

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.BUTT);

        trackPaint.setAlpha(255);
        trackBounds.set(0f, 0f, size, size);
        trackBounds.inset(stroke / 2f, stroke / 2f);

        if (max > 1) {
            // angular gap between segments, in degrees
            float offset = (float) (stroke * 108.00001f / (radius * Math.PI / 2));
            float arcWidth = (360 - offset * max) / max;
            float startAngle = -90 + offset / 2f;

            for (int i = 0; i < max; i++) {
                // The first progress segments, counting clockwise from the top, take progressColor
                // and the rest take trackColor.
                trackPaint.setColor(i < progress ? progressColor : trackColor);
                canvas.drawArc(trackBounds, startAngle, arcWidth, false, trackPaint);
                startAngle += arcWidth + offset;
            }
        } else {
            // A single full ring is either wholly progressColor or wholly trackColor.
            trackPaint.setColor(progress == max ? progressColor : trackColor);
            canvas.drawArc(trackBounds, 0, 360, false, trackPaint);
        }

        if (icon != null) {
            float mid = size / 2f;
            // The icon is centred with side size * iconScale and is tinted to trackColor through
            // SRC_ATOP, which keeps its shape and replaces its colours.
            float iconSize = size * iconScale / 2f;
            icon.setBounds((int) (mid - iconSize), (int) (mid - iconSize), (int) (mid + iconSize), (int) (mid + iconSize));
            icon.setColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP);
            icon.draw(canvas);
        }
        return texture;
    }

    /**
     * Returns a new imageSize square with a blurred copy of the figure's alpha behind the figure
     * itself, both centred. The blur is 0.4 of the smaller margin; for example, a square of 100
     * with an 80 px figure gives a blur of 8. extractAlpha reports in offsetXY how far the grown
     * mask extends past the figure, so adding it keeps the glow lined up.
     */
    private static Bitmap createShadow(Bitmap figure, int imageSize, int color) {
        Bitmap shadow = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        float blur = Math.min(Math.abs(imageSize - figure.getWidth()) * 0.4f, Math.abs(imageSize - figure.getHeight()) * 0.4f);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        maskPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.OUTER));
        maskPaint.setFilterBitmap(true);
        int[] offsetXY = new int[2];
        Bitmap extractAlpha = figure.extractAlpha(maskPaint, offsetXY);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        shadowPaint.setFilterBitmap(true);
        shadowPaint.setColor(color);

        float figureX = (imageSize - figure.getWidth()) / 2f;
        float figureY = (imageSize - figure.getHeight()) / 2f;
        Canvas canvas = new Canvas(shadow);
        canvas.setDrawFilter(drawFilter);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(extractAlpha, figureX + offsetXY[0], figureY + offsetXY[1], shadowPaint);
        canvas.drawBitmap(figure, figureX, figureY, null);
        extractAlpha.recycle();
        return shadow;
    }

    /**
     * One animated ray. Its length factor is progress × scale, where progress is eased between 0
     * and 1 by the phase and scale is random.
     */
    private static class Ray {
        private final float baseAngle;
        private static final Random random = new Random();

        /**
         * 0 is the start state; after that the ray cycles through 1 (grow), 2 (hold at full
         * length) and 3 (shrink). Each phase lasts a random 300 to 999 ms.
         */
        private int phase;
        private float progress;
        private long phaseStartTime;
        private int phaseDuration;
        private Interpolator interpolator = new AccelerateDecelerateInterpolator();
        private float scale;

        private Ray(float baseAngle) {
            this.baseAngle = baseAngle;
            // The starting progress is 0.3 to 1 and the starting scale is 0.5 to 1.5, so the first
            // frame shows rays of mixed lengths. The first update then resets progress to 0 and
            // the scale to 1 to 2.
            progress = random.nextFloat() * 0.7f + 0.3f;
            scale = random.nextFloat() + 0.5f;
        }

        private void update() {
            final long now = SystemClock.uptimeMillis();
            if (phase == 0) {
                scale = random.nextFloat() + 1f;
                phaseStartTime = now;
                phaseDuration = random.nextInt(700) + 300;
                progress = 0;
                phase = 1;
            } else {
                long millis = now - phaseStartTime;
                // Within a phase, progress follows the accelerate-decelerate curve upward in phase
                // 1 and downward in phase 3. Once the time runs out, the next phase starts from
                // the current time, and a fresh scale is picked each time a grow phase begins.
                if (millis < phaseDuration) {
                    if (phase == 1) {
                        progress = interpolator.getInterpolation(millis * 1f / phaseDuration);
                    } else if(phase == 2){
                        progress = 1;
                    } else if (phase == 3){
                        progress = interpolator.getInterpolation(1 - millis * 1f / phaseDuration);
                    }
                } else {
                    phaseStartTime = now;
                    phaseDuration = random.nextInt(700) + 300;
                    if (phase == 1) {
                        phase = 2;
                        progress = 1;
                    } else if (phase == 2) {
                        phase = 3;
                        progress = 1;
                    } else if (phase == 3) {
                        phase = 1;
                        progress = 0;
                        scale = random.nextFloat() + 1f;
                    }
                }
            }
        }

        private float getLength(){
            return progress * scale;
        }
    }
}

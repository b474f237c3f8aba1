/*
 * Draws a rounded rectangle filled with a solid colour on top of a blurred copy of the same shape
 * shifted downward, which acts as a shadow. The constructor converts the dp sizes to pixels and
 * sets up the two paints. draw sizes both shapes from the canvas on every call, and getPadding
 * reserves room on every side for the shadow.
 */
package com.welvator.common.view.drawable;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class BlurShadowDrawable extends Drawable {
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

	private final RectF shadowRect = new RectF();
	private final RectF innerRect = new RectF();

	private final float cornerRadius;
	private final float shadowExtent;
	private final float shadowInset;
	private final float shadowOffsetY;

	public BlurShadowDrawable(Context context, int fillColor, int shadowColor, float blurRadius,
			float shadowInsetDp, float shadowOffsetYDp, float cornerRadiusDp, float shadowExtentDp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		this.cornerRadius = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, cornerRadiusDp, metrics);
		this.shadowExtent= TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, shadowExtentDp, metrics);
		this.shadowInset = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, shadowInsetDp, metrics);
		this.shadowOffsetY = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, shadowOffsetYDp, metrics);

		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);
		// blurRadius goes to BlurMaskFilter unconverted, so it is in pixels, unlike the other
		// sizes, which are converted from dp.
		shadowPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
		shadowPaint.setColor(shadowColor);
		shadowPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Alpha and colour filter change only the fill; the shadow paint keeps its own colour.
	 */
	@Override
	public void setAlpha(int alpha) {
		fillPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		fillPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the rounded corners and the blurred edge leave
		// see-through pixels.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void draw(Canvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		// Nothing is drawn on a canvas with no area.
		if (w == 0 || h == 0) return;

		// The shadow has the inner rectangle's size moved down by shadowOffsetY. Example with
		// w=200, h=100, inset 4 and offset 2: shadow (4,6,196,98), fill (4,4,196,96). The shadow
		// is drawn first so that the fill covers it.
		shadowRect.set(
				shadowInset,
				shadowInset + shadowOffsetY,
				w - shadowInset,
				h - shadowInset + shadowOffsetY);
		canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
		innerRect.set(0 + shadowInset, 0 + shadowInset, w - shadowInset, h - shadowInset);
		canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, fillPaint);
	}

	@Override
	public boolean getPadding(Rect padding) {
		// The padding is the sum truncated to whole pixels and applied equally on all four sides,
		// so 6.5 + 4.0 gives 10.
		int extent = (int) (shadowExtent + shadowInset);
		padding.set(extent, extent, extent, extent);
		return true;
	}
}

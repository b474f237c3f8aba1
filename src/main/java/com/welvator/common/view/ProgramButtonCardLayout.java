/*
 * Draws a card-shaped background behind the children of a constraint layout: a rounded rectangle
 * that can have semicircular notches cut into the middle of its left and right edges, an optional
 * white strip below it, a blurred drop shadow and an optional color or bitmap overlay clipped to
 * the card. Attributes read at construction fix the radii, the cut switch and the initial strip
 * state. onDraw rebuilds both paths on every pass from the current size, the padding and the top
 * of the child with id barrier, which separates the card from the strip.
 * setMainCardBackgroundColor and setMotivationVisible change that state between draws.
 */
package com.welvator.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.constraint.Barrier;
import android.support.constraint.ConstraintLayout;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.View;

import com.welvator.common.R;
import com.welvator.common.utils.AppUtils;

public class ProgramButtonCardLayout extends ConstraintLayout {

	/**
	 * Fills for the card body, the white strip, the foreground color or bitmap, and the blurred
	 * shadow under both shapes.
	 */
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint motivationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused and reset on every draw instead of being created there; matrix scales a bitmap
	 * foreground, rect holds the oval bounds for each arcTo call.
	 */
	private final Matrix matrix = new Matrix();
	private final Path cardPath = new Path();
	private final Path motivationPath = new Path();
	private final RectF rect = new RectF();
	/**
	 * Overlay drawn on top of the card; in onDraw only ColorDrawable and BitmapDrawable instances
	 * produce output, any other drawable type is ignored.
	 */
	private Drawable foreground;
	/**
	 * Pixel dimensions from attributes, each defaulting to 0. shadowXOffset is applied along the y
	 * axis when the shadow is drawn.
	 */
	private float cornerRadius;
	private float cutRadius;
	private float shadowRadius;
	private float shadowXOffset;
	/**
	 * cutsEnabled defaults to false; motivationVisible defaults to true until setMotivationVisible
	 * changes it.
	 */
	private boolean cutsEnabled;
	private boolean motivationVisible;
	/**
	 * Filled on the first successful lookup in getBarrierView and kept from then on.
	 */
	private Barrier barrier;

	public ProgramButtonCardLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	public ProgramButtonCardLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs, defStyleAttr);
	}

	/**
	 * Shared by both constructors; it also configures every paint, so it has to finish before the
	 * first draw.
	 */
	private void readAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		// ViewGroups skip onDraw by default, so without this the card would never be painted.
		// Clipping of children and of the padding area is turned off as well.
		setWillNotDraw(false);
		setClipChildren(false);
		setClipToPadding(false);
		final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProgramButtonCardLayout,
				defStyleAttr, 0);
		// From API 21 the TypedArray loads the drawable directly; on older versions the resource
		// id is resolved through AppCompatResources, which can also inflate vector drawables
		// there. A missing attribute leaves foreground null.
		if (Build.VERSION.SDK_INT >= 21) {
			foreground = array.getDrawable(R.styleable.ProgramButtonCardLayout_bcm_foreground);
		} else {
			int resId = array.getResourceId(
					R.styleable.ProgramButtonCardLayout_bcm_foreground, -1);
			if (resId != -1) {
				foreground = AppCompatResources.getDrawable(context, resId);
			}
		}
		final int bgColor = array.getColor(
				R.styleable.ProgramButtonCardLayout_bcm_bg_color, Color.TRANSPARENT);
		cornerRadius = array.getDimension(
				R.styleable.ProgramButtonCardLayout_bcm_corner_radius, 0);
		cutRadius = array.getDimension(
				R.styleable.ProgramButtonCardLayout_bcm_cut_radius, 0);
		shadowRadius = array.getDimension(
				R.styleable.ProgramButtonCardLayout_bcm_shadow_radius, 0);
		shadowXOffset = array.getDimension(
				R.styleable.ProgramButtonCardLayout_bcm_shadow_x_offset, 0);
		cutsEnabled = array.getBoolean(
				R.styleable.ProgramButtonCardLayout_bcm_enable_cuts, false);
		motivationVisible = array.getBoolean(
				R.styleable.ProgramButtonCardLayout_bcm_motivation_visible, true);
		array.recycle();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(bgColor);
		motivationPaint.setStyle(Paint.Style.FILL);
		motivationPaint.setColor(Color.WHITE);
		foregroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		foregroundPaint.setFilterBitmap(true);
		foregroundPaint.setDither(true);
		// Runs after shadowRadius has been read, so the shadow paint is built from the initial
		// background color.
		setMainCardBackgroundColor(bgColor);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// Without the barrier child the card height cannot be worked out, so nothing is drawn.
		final View barrierView = getBarrierView();
		if (barrierView == null) {
			return;
		}

		final int width = getWidth();
		final int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		final int paddingLeft = getPaddingLeft();
		final int paddingRight = getPaddingRight();
		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();
		// With the strip visible the card ends at the barrier top, because the subtraction leaves
		// barrier.getTop() - paddingTop. Example: height 200, both paddings 10 and barrier top 130
		// give 180 - 60 = 120.
		float viewHeight = height - paddingTop - paddingBottom;
		if (motivationVisible) {
			viewHeight -= height - barrierView.getTop() - paddingBottom;
		}
		// The cut radius is capped so that both cuts and both corners fit the height, and the cut
		// ends up vertically centered. With viewHeight 120, cornerRadius 16 and cutRadius 12 the
		// cap is 44, so 12 is used: cutsHeight is 24, displayHeight 32 and topCutY 10 + 16 + 32 =
		// 58, putting the cut center at 70, the middle of the card.
		float actualCutRadius = (viewHeight - cornerRadius * 2) / 2;
		actualCutRadius = actualCutRadius > cutRadius ? cutRadius : actualCutRadius;
		float cutsHeight = actualCutRadius * 2;
		float displayHeight = (viewHeight - cutsHeight - cornerRadius * 2) / 2;
		float xMin = paddingLeft;
		float xMax = width - paddingRight;
		float yMin = paddingTop;
		float yMax = yMin + viewHeight;
		float topCutY = yMin + cornerRadius + displayHeight;

		// Shape path
		cardPath.reset();
		// The outline runs clockwise from the top-left corner. Each arcTo also adds a straight
		// segment from the current point to the start of its arc.
		cardPath.moveTo(xMin, yMin + cornerRadius);
		rect.set(xMin, yMin, xMin + cornerRadius * 2, yMin + cornerRadius * 2);
		cardPath.arcTo(rect, 180, 90, false);
		cardPath.lineTo(xMax - cornerRadius, yMin);
		rect.set(xMax - cornerRadius * 2, yMin, xMax, yMin + cornerRadius * 2);
		cardPath.arcTo(rect, 270, 90);
		if (cutsEnabled) {
			cardPath.lineTo(xMax, topCutY);
			rect.set(xMax - actualCutRadius,
					topCutY,
					xMax + actualCutRadius,
					topCutY + cutsHeight);
			// The negative sweep runs counter-clockwise from the top of an oval centered on the
			// right edge, through its left side, to its bottom, so the notch bites into the card.
			cardPath.arcTo(rect, 270, -180);
		}
		// Without the strip the card gets rounded bottom corners; with it the bottom edge stays
		// square, so it meets the strip's flat top.
		if (!motivationVisible) {
			cardPath.lineTo(xMax, yMax - cornerRadius);
			rect.set(xMax - cornerRadius * 2, yMax - cornerRadius * 2, xMax, yMax);
			cardPath.arcTo(rect, 0, 90);
			cardPath.lineTo(xMin + cornerRadius, yMax);
			rect.set(xMin, yMax - cornerRadius * 2, xMin + cornerRadius * 2, yMax);
			cardPath.arcTo(rect, 90, 90);
			if (cutsEnabled) {
				cardPath.lineTo(xMin, yMax - cornerRadius - displayHeight);
				rect.set(xMin - actualCutRadius,
						topCutY,
						xMin + actualCutRadius,
						topCutY + cutsHeight);
				// Mirror of the right cut: from the bottom of an oval centered on the left edge,
				// through its right side, up to its top. close then joins back to the start point.
				cardPath.arcTo(rect, 90, -180);
			}
		} else {
			cardPath.lineTo(xMax, yMax);
			cardPath.lineTo(xMin, yMax);
			if (cutsEnabled) {
				cardPath.lineTo(xMin, yMax - displayHeight);
				rect.set(xMin - actualCutRadius,
						topCutY,
						xMin + actualCutRadius,
						topCutY + cutsHeight);
				cardPath.arcTo(rect, 90, -180);

			}
		}
		cardPath.close();

		// Shadow
		if (shadowRadius > 0) {
			// The shadow is the same path shifted down by shadowXOffset and drawn first, so the
			// background covers all but its blurred rim.
			canvas.save();
			canvas.translate(0, shadowXOffset);
			canvas.drawPath(cardPath, shadowPaint);
			canvas.restore();
		}
		// Then background
		canvas.drawPath(cardPath, backgroundPaint);

		if (motivationVisible) {
			// Motivation part spans from the bottom of the card to the bottom padding
			float motivationBottom = height - paddingBottom;
			// The strip runs from the card's bottom edge yMax to the bottom padding, with a flat
			// top and rounded bottom corners.
			motivationPath.reset();
			motivationPath.moveTo(xMin, yMax);
			motivationPath.lineTo(xMax, yMax);
			motivationPath.lineTo(xMax, motivationBottom - cornerRadius);
			rect.set(xMax - cornerRadius * 2, motivationBottom - cornerRadius * 2, xMax, motivationBottom);
			motivationPath.arcTo(rect, 0, 90);
			motivationPath.lineTo(xMin + cornerRadius, motivationBottom);
			rect.set(xMin, motivationBottom - cornerRadius * 2, xMin + cornerRadius * 2, motivationBottom);
			motivationPath.arcTo(rect, 90, 90);
			motivationPath.close();

			if (shadowRadius > 0) {
				canvas.save();
				canvas.translate(0, shadowXOffset);
				canvas.drawPath(motivationPath, shadowPaint);
				canvas.restore();
			}
			canvas.drawPath(motivationPath, motivationPaint);
		}

		// This is it, now we'll draw the foreground icon
		if (foreground != null) {
			if (foreground instanceof ColorDrawable) {
				// A color foreground fills the whole card shape over the background, but not the
				// strip.
				foregroundPaint.setColor(((ColorDrawable) foreground).getColor());
				canvas.drawPath(cardPath, foregroundPaint);
			} else if (foreground instanceof BitmapDrawable) {
				final Bitmap bitmap = ((BitmapDrawable) foreground).getBitmap();
				if (bitmap != null) {
					final int bmpWidth = bitmap.getWidth();
					final int bmpHeight = bitmap.getHeight();
					matrix.reset();
					// The scale makes the bitmap cover the whole view while keeping its aspect
					// ratio. The cross-multiplied test compares bmpWidth/bmpHeight with
					// width/height without dividing. Example: an 800x200 bitmap in a 200x100 view
					// gives 80000 > 40000, so the scale is 100/200 = 0.5, giving 400x100, and the
					// excess width is clipped.
					if (bmpWidth != width || bmpHeight != height) {
						float scale;
						if (bmpWidth * height > width * bmpHeight) {
							scale = (float) height / (float) bmpHeight;
						} else {
							scale = (float) width / (float) bmpWidth;
						}
						matrix.setScale(scale, scale);
					}
					// Clipping to the card path keeps the bitmap inside the card shape; save and
					// restore undo both the clip and the matrix.
					canvas.save();
					canvas.clipPath(cardPath);
					canvas.setMatrix(matrix);
					canvas.drawBitmap(bitmap, 0, 0, foregroundPaint);
					canvas.restore();
				}
			}
		}
	}

	/**
	 * Looks up the child with id barrier and caches it; while none is found, the lookup repeats on
	 * every draw.
	 */
	private View getBarrierView() {
		if (barrier == null) {
			barrier = findViewById(R.id.barrier);
		}
		return barrier;
	}

	/**
	 * When shadowRadius is positive, this also rebuilds the shadow paint from the new color. It
	 * does not invalidate, so the change appears on the next draw.
	 */
	public void setMainCardBackgroundColor(final int color) {
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(color);
		// Setup shadow Paint
		if (shadowRadius > 0) {
			// A software layer is used because blur mask filters are not drawn under hardware
			// acceleration on older Android versions.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			int darkColor = AppUtils.darkenColor(color, .6f);
			// Shadow color: the background darkened by AppUtils.darkenColor with factor .6, then
			// given alpha 0x77 while keeping its RGB.
			int alphaColor = Color.argb(0x77, Color.red(darkColor), Color.green(darkColor), Color.blue(darkColor));
			final BlurMaskFilter blurMaskFilter =
					new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL);
			shadowPaint.setMaskFilter(blurMaskFilter);
			shadowPaint.setColor(alphaColor);
			shadowPaint.setStyle(Paint.Style.FILL);
		}
	}

	/**
	 * Only stores the flag for the next onDraw; ProgramButtonLayout calls invalidate after
	 * changing it.
	 */
	public void setMotivationVisible(final boolean motivationVisible) {
		this.motivationVisible = motivationVisible;
	}
}

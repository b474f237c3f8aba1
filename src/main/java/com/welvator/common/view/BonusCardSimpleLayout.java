/*
 * A horizontal LinearLayout that draws its own card behind its children. The card is a rounded
 * rectangle inside the padding and can have half-circle notches cut into its left and right edges,
 * a blurred offset shadow, a color or bitmap foreground clipped to the card, and a dashed vertical
 * divider. The constructor reads styled attributes, falls back to the theme's primary color for
 * the fill, and sets up the paints. onDraw rebuilds the outline path on every draw and paints the
 * shadow, fill, foreground and divider in that order. The two setters reconfigure paints and put
 * the view on a software layer.
 */
package com.welvator.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.welvator.common.AppResources;
import com.welvator.common.utils.AppUtils;

public class BonusCardSimpleLayout extends LinearLayout {
    private final float cornerRadius;
    /**
     * The requested notch radius. onDraw caps it so that the notches fit between the corners.
     */
    private final float cutRadius;
    /**
     * The blur radius of the shadow. At zero or less, the shadow paint is neither set up nor
     * drawn.
     */
    private final float shadowRadius;
    /**
     * The distance the shadow is shifted along the y axis in onDraw.
     */
    private final float shadowXOffset;
    private final float dividerWidth;
    /**
     * The distance from the left padding edge to the divider line.
     */
    private final float dividerOffset;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix foregroundMatrix = new Matrix();
    /**
     * The path and rect are reused on every draw, so onDraw allocates nothing for the outline.
     */
    private final Path outlinePath = new Path();
    private final RectF outlineRect = new RectF();
    /**
     * Only ColorDrawable and BitmapDrawable are painted. Any other drawable type is ignored in
     * onDraw.
     */
    private Drawable foreground;
    private boolean notchActive;
    private boolean dividerActive;

    public BonusCardSimpleLayout(Context context) {
        this(context, null);
    }

    public BonusCardSimpleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BonusCardSimpleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; without this call the card would not be painted.
        setWillNotDraw(false);
        setOrientation(LinearLayout.HORIZONTAL);
        int defaultBGColor;
        TypedValue typedValue = new TypedValue();
        TypedArray arr = context.obtainStyledAttributes(typedValue.data,
                new int[]{AppResources.AttrIds.colorPrimary});
        // Falls back to transparent when colorPrimary does not resolve.
        defaultBGColor = arr.getColor(0, Color.TRANSPARENT);
        arr.recycle();
        int bgColor;
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.StyleableIds.BonusCardSimpleLayout, defStyleAttr, 0);
        // Before Lollipop, the drawable is loaded through AppCompatResources so that vector
        // drawables can be used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            foreground = a.getDrawable(AppResources.StyleableIds.BonusCardSimpleLayout_bc_foreground);
        } else {
            int resId = a.getResourceId(AppResources.StyleableIds.BonusCardSimpleLayout_bc_foreground, -1);
            if (resId != -1) {
                foreground = AppCompatResources.getDrawable(context, resId);
            }
        }
        bgColor = a.getColor(AppResources.StyleableIds.BonusCardSimpleLayout_bc_bg_color, defaultBGColor);
        cornerRadius = a.getDimension(AppResources.StyleableIds.BonusCardSimpleLayout_bc_corner_radius, 0);
        cutRadius = a.getDimension(AppResources.StyleableIds.BonusCardSimpleLayout_bc_cut_radius, 0);
        shadowRadius = a.getDimension(AppResources.StyleableIds.BonusCardSimpleLayout_bc_shadow_radius, 0);
        shadowXOffset = a.getDimension(AppResources.StyleableIds.BonusCardSimpleLayout_bc_shadow_x_offset, 0);
        dividerWidth = a.getDimension(AppResources.StyleableIds.BonusCardSimpleLayout_bc_divider_width, 0);
        dividerOffset = a.getDimension(AppResources.StyleableIds.BonusCardSimpleLayout_bc_divider_offs, 0);
        notchActive = a.getBoolean(AppResources.StyleableIds.BonusCardSimpleLayout_bc_notch_active, false);
        dividerActive = a.getBoolean(AppResources.StyleableIds.BonusCardSimpleLayout_bc_divider_paint_active, true);
        a.recycle();

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(bgColor);

        foregroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        foregroundPaint.setFilterBitmap(true);
        foregroundPaint.setDither(true);

        // Builds the shadow paint from the fill color, which needs shadowRadius to have been read
        // already.
        setBonusCardBackgroundColor(bgColor);
        setDividerActive(dividerActive);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        // There is nothing to draw until layout has given the view a size.
        if (width == 0 || height == 0) return;

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        final float diameter = cornerRadius * 2;
        // the notch may not be larger than the space left between the corners
        final float effectiveCutRadius = Math.min((height - paddingTop - paddingBottom - diameter) / 2, cutRadius);
        final float cutDiameter = effectiveCutRadius * 2;
        // Centers the notch between the two corners. With the numbers above, cutTop =
        // 10+10+(80-60-20)/2 = 20.
        final float cutTop = paddingTop + cornerRadius + (height - paddingTop - paddingBottom - cutDiameter - diameter) / 2;

        final float right = width - paddingRight;
        final float bottom = height - paddingBottom;
        final float top = paddingTop;
        final float left = paddingLeft;

        outlinePath.reset();
        // The path runs clockwise from the top-left. Each corner is an arc inside a square one
        // diameter wide, joined by straight edges.
        outlinePath.moveTo(left, top + cornerRadius);
        outlineRect.set(left, top, left + diameter, top + diameter);
        outlinePath.arcTo(outlineRect, 180, 90, false);
        outlinePath.lineTo(right - cornerRadius, top);
        outlineRect.set(right - diameter, top, right, top + diameter);
        outlinePath.arcTo(outlineRect, 270, 90);

        if (notchActive) {
            outlinePath.lineTo(right, cutTop);
            outlineRect.set(right - effectiveCutRadius, cutTop, right + effectiveCutRadius, cutTop + cutDiameter);
            // The negative sweep bends the arc inward, cutting a half circle centered on the right
            // edge out of the card.
            outlinePath.arcTo(outlineRect, 270, -180);
        }
        if (notchActive) {
            outlinePath.lineTo(right, bottom - cornerRadius);
        } else {
            outlinePath.lineTo(right, bottom - cornerRadius);
        }
        outlineRect.set(right - diameter, bottom - diameter, right, bottom);
        outlinePath.arcTo(outlineRect, 0, 90);
        outlinePath.lineTo(left + cornerRadius, bottom);
        outlineRect.set(left, bottom - diameter, left + diameter, bottom);
        outlinePath.arcTo(outlineRect, 90, 90);
        if (notchActive) {
            // Ends at cutTop plus cutDiameter, so the left notch lines up with the right one. In
            // the example, this is 90-10-0=80.
            outlinePath.lineTo(left, bottom - cornerRadius - (height - paddingTop - paddingBottom - cutDiameter - diameter) / 2);
            outlineRect.set(left - effectiveCutRadius, cutTop, left + effectiveCutRadius, cutTop + cutDiameter);
            outlinePath.arcTo(outlineRect, 90, -180);
        }
        outlinePath.close();

        // The shadow is the same outline, blurred by the mask filter and shifted. It is drawn
        // first, so the card covers all of it except the edge.
        if (shadowRadius > 0) {
            canvas.save();
            canvas.translate(0, shadowXOffset);
            canvas.drawPath(outlinePath, shadowPaint);
            canvas.restore();
        }
        canvas.drawPath(outlinePath, backgroundPaint);
        if(foreground != null){
            // A color foreground fills the outline with that color, over the background.
            if (foreground instanceof ColorDrawable) {
                foregroundPaint.setColor(((ColorDrawable) foreground).getColor());
                canvas.drawPath(outlinePath, foregroundPaint);
            } else if (foreground instanceof BitmapDrawable) {
                Bitmap fb = ((BitmapDrawable) foreground).getBitmap();
                if (fb != null) {
                    int fw = fb.getWidth();
                    int fh = fb.getHeight();
                    foregroundMatrix.reset();
                    if (fw != width || fh != height) { // make sure image fits
                        // Scales the bitmap to cover the whole view, comparing aspect ratios by
                        // cross-multiplying. For example, a 200x100 bitmap on a 400x300 view:
                        // 200*300 > 400*100, so scale = 300/100 = 3, giving 600x300.
                        float scale = fw * height > width * fh ? (float) height / fh : (float) width / fw;
                        foregroundMatrix.setScale(scale, scale);
                    }
                    canvas.save();
                    // The clip keeps the bitmap inside the card's corners and notches.
                    canvas.clipPath(outlinePath);
                    canvas.setMatrix(foregroundMatrix);
                    canvas.drawBitmap(fb, 0, 0, foregroundPaint);
                    canvas.restore();
                }
            }
        }
        if (dividerActive && dividerWidth > 0) {
            // A vertical line at dividerOffset, from the top padding edge to the bottom one,
            // dashed by the path effect.
            canvas.drawLine(left + dividerOffset, top, left + dividerOffset, bottom, dividerPaint);
        }
    }

    /**
     * Updates the fill color. When a shadow is configured, it also rebuilds the shadow paint from
     * that color.
     */
    public void setBonusCardBackgroundColor(int bonusCardBackgroundColor) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(bonusCardBackgroundColor);
        if (shadowRadius > 0) {
            // BlurMaskFilter renders only on a software layer.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            int shadowColor = AppUtils.darkenColor(bonusCardBackgroundColor, 0.6f);
            // The shadow keeps the RGB of AppUtils.darkenColor(color, 0.6f) but gets a fixed alpha
            // of 0x77.
            shadowColor = Color.argb(0x77, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor));
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL);
            shadowPaint.setMaskFilter(blurMaskFilter);
            shadowPaint.setColor(shadowColor);
            shadowPaint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Sets up the white dashed divider paint only when the divider is enabled and its width is
     * positive, the same two conditions that onDraw checks.
     */
    public void setDividerActive(boolean dividerActive) {
        this.dividerActive = dividerActive;
        if (dividerActive && dividerWidth > 0) {
            dividerPaint.setColor(Color.WHITE);
            dividerPaint.setStyle(Paint.Style.STROKE);
            dividerPaint.setStrokeWidth(dividerWidth);
            // Dashes and gaps are each twice the stroke width. For example, a width of 2 gives 4
            // on and 4 off.
            dividerPaint.setPathEffect(new DashPathEffect(new float[]{dividerWidth * 2, dividerWidth * 2}, 0));
            // Both branches leave the view on a software layer. The enabled branch also passes
            // dividerPaint as the layer paint.
            setLayerType(View.LAYER_TYPE_SOFTWARE, dividerPaint);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}

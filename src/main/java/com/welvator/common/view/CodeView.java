package com.welvator.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.welvator.common.utils.BarcodeRenderer;

/**
 * Draws a code as a QR code or a Code 128 barcode on a white rounded card. The rendered bitmap is
 * cached until the content, the type or the size changes.
 */
public class CodeView extends View {

    public enum Format {
        QRCODE,
        BARCODE128
    }

    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF cardRect = new RectF();
    private final Rect codeRect = new Rect();
    private final float cornerRadius;
    private final int cardPadding;

    private String code;
    private Format codeType = Format.QRCODE;
    private Bitmap codeBitmap;
    private float cardScale = 1f;
    private ValueAnimator scaleAnimator;

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 8 * density;
        cardPadding = (int) (16 * density);
        cardPaint.setColor(Color.WHITE);
        cardPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns true when the code or its type changed, so a new image is drawn; the same values
     * keep the cached image and return false.
     */
    public boolean setCode(String code, Format codeType) {
        if (TextUtils.equals(this.code, code) && this.codeType == codeType) {
            return false;
        }
        this.code = code;
        this.codeType = codeType;
        render();
        invalidate();
        return true;
    }

    /**
     * Grows the card from nothing to full size after delayMs, over durationMs.
     */
    public void animateIn(int delayMs, int durationMs) {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        setCardScale(0);
        scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        scaleAnimator.setStartDelay(delayMs);
        scaleAnimator.setDuration(durationMs);
        scaleAnimator.setInterpolator(new OvershootInterpolator());
        scaleAnimator.addUpdateListener(animation -> setCardScale((float) animation.getAnimatedValue()));
        scaleAnimator.start();
    }

    public void setCardScale(float scale) {
        cardScale = scale;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        render();
    }

    /**
     * QR codes are square on the shorter side of the card; barcodes take the card width and half
     * its height. Nothing is drawn before layout or without a code.
     */
    private void render() {
        if (codeBitmap != null) {
            codeBitmap.recycle();
            codeBitmap = null;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0 || TextUtils.isEmpty(code)) {
            return;
        }
        if (codeType == Format.QRCODE) {
            int side = Math.min(width, height);
            cardRect.set(0, 0, side, side);
            int codeSide = side - 2 * cardPadding;
            codeBitmap = BarcodeRenderer.createQrCode(code, codeSide, codeSide, Color.BLACK, Color.WHITE);
        } else {
            int cardHeight = Math.min(height, width / 2);
            cardRect.set(0, 0, width, cardHeight);
            codeBitmap = BarcodeRenderer.createBarcode(code, width - 2 * cardPadding,
                    cardHeight - 2 * cardPadding, Color.BLACK, Color.WHITE);
        }
        cardRect.offset(getPaddingLeft() + (width - cardRect.width()) / 2f,
                getPaddingTop() + (height - cardRect.height()) / 2f);
        codeRect.set((int) cardRect.left + cardPadding, (int) cardRect.top + cardPadding,
                (int) cardRect.right - cardPadding, (int) cardRect.bottom - cardPadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (codeBitmap == null || cardScale <= 0f) {
            return;
        }
        int saveCount = canvas.save();
        canvas.scale(cardScale, cardScale, cardRect.centerX(), cardRect.centerY());
        canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, cardPaint);
        // The barcode bitmap is as wide as its bars; it is stretched to the code area.
        canvas.drawBitmap(codeBitmap, null, codeRect, bitmapPaint);
        canvas.restoreToCount(saveCount);
    }
}

/*
 * Draws a scanning frame: a square centered horizontally whose four corners are marked with
 * L-shaped lines, plus optional filled bars on the left and right that cover the space outside the
 * square when the view is wider than tall. Colors, line width and line length come from attributes
 * read once in the constructor. onDraw derives all geometry from the current width and height.
 */
package com.welvator.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welvator.common.R;

public class QRCodeFrameView extends View {

	private final Paint sidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int cornerLineSize;
	/**
	 * Half the stroke width; it pulls each line inward so the whole stroke stays inside the square
	 * and the view bounds.
	 */
	private final float cornerLineHalfWidth;

	public QRCodeFrameView(Context context) {
		this(context, null);
	}

	public QRCodeFrameView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QRCodeFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.QRCodeFrameView, 0, 0);
		// The side color defaults to 0, which is transparent, so the bars are skipped unless the
		// attribute is set; line width and length also default to 0.
		int sideColor = typedArray.getColor(R.styleable.QRCodeFrameView_side_bg_color, 0);
		int lineColor = typedArray.getColor(R.styleable.QRCodeFrameView_corner_line_color, Color.BLACK);
		int lineWidth = typedArray.getDimensionPixelSize(R.styleable.QRCodeFrameView_corner_line_width, 0);
		cornerLineSize = typedArray.getDimensionPixelSize(R.styleable.QRCodeFrameView_corner_line_size, 0);
		typedArray.recycle();
		cornerLineHalfWidth = lineWidth / 2f;

		cornerPaint.setStyle(Paint.Style.STROKE);
		cornerPaint.setColor(lineColor);
		cornerPaint.setStrokeWidth(lineWidth);

		sidePaint.setStyle(Paint.Style.FILL);
		sidePaint.setColor(sideColor);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// Side bar width: for a 400x300 view it is 50, so the square spans x from 50 to 350. When
		// the view is taller than wide this value is negative and no bars are drawn.
		float sideWidth = (viewWidth - viewHeight) / 2f;
		float rightSideX = viewWidth - sideWidth;
		if (sidePaint.getColor() != Color.TRANSPARENT && sideWidth > 0) {
			// Fill the areas on both sides of the square frame
			canvas.drawRect(0, 0, sideWidth, viewHeight, sidePaint);
			canvas.drawRect(rightSideX, 0, viewWidth, viewHeight, sidePaint);
		}
		// A line length of 0 means no corners are drawn at all.
		if (cornerLineSize == 0) {
			return;
		}
		// Draw corner lines
		// Top Left corner
		canvas.drawLine(sideWidth, cornerLineHalfWidth,
				sideWidth + cornerLineSize, cornerLineHalfWidth, cornerPaint);
		// Each corner pairs a horizontal line, inset by half the stroke from the top or bottom
		// edge, with a vertical line inset by half the stroke from the square's side.
		canvas.drawLine(sideWidth + cornerLineHalfWidth, 0,
				sideWidth + cornerLineHalfWidth, cornerLineSize, cornerPaint);
		// Top Right corner
		canvas.drawLine(rightSideX, cornerLineHalfWidth,
				rightSideX - cornerLineSize, cornerLineHalfWidth, cornerPaint);
		canvas.drawLine(rightSideX - cornerLineHalfWidth, 0,
				rightSideX - cornerLineHalfWidth, cornerLineSize, cornerPaint);
		// Bottom Left corner
		canvas.drawLine(sideWidth, viewHeight - cornerLineHalfWidth,
				sideWidth + cornerLineSize, viewHeight - cornerLineHalfWidth, cornerPaint);
		canvas.drawLine(sideWidth + cornerLineHalfWidth, viewHeight,
				sideWidth + cornerLineHalfWidth, viewHeight - cornerLineSize, cornerPaint);
		// Bottom Right corner
		canvas.drawLine(rightSideX, viewHeight - cornerLineHalfWidth,
				rightSideX - cornerLineSize, viewHeight - cornerLineHalfWidth, cornerPaint);
		canvas.drawLine(rightSideX - cornerLineHalfWidth, viewHeight,
				rightSideX - cornerLineHalfWidth, viewHeight - cornerLineSize, cornerPaint);
	}
}

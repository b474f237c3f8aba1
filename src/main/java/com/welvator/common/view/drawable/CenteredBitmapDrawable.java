/*
 * Decodes a bitmap resource once and draws it at its natural size, centred on the canvas. Drawing
 * is skipped when the bitmap failed to decode, or when either the canvas or the bitmap has zero
 * width or height. Alpha and colour filter have no effect.
 */
package com.welvator.common.view.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CenteredBitmapDrawable extends Drawable {

	private final Bitmap bitmap;

	public CenteredBitmapDrawable(Context context, int resId) {
		this.bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (bw == 0 || bh == 0) {
			return;
		}
		// The offsets turn negative when the bitmap is larger than the canvas, which crops it
		// equally on both sides: a 140-wide bitmap on a 100-wide canvas gives dx = -20.
		float dx = ((w - bw) / 2f);
		float dy = ((h - bh) / 2f);
		canvas.drawBitmap(bitmap, dx, dy, null);
	}

	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter colorFilter) { }

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}

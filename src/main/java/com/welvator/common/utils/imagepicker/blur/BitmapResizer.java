package com.welvator.common.utils.imagepicker.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Scales a bitmap down to fit a box, keeping the aspect ratio.
 */
public final class BitmapResizer {

    private BitmapResizer() {
    }

    /**
     * Returns the bitmap itself when it already fits or when a limit is 0 or less (that side is
     * then unlimited); otherwise a new, smaller bitmap.
     */
    public static Bitmap resize(Context context, Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 1f;
        if (maxWidth > 0 && width > maxWidth) {
            scale = maxWidth / (float) width;
        }
        if (maxHeight > 0 && height * scale > maxHeight) {
            scale = maxHeight / (float) height;
        }
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}

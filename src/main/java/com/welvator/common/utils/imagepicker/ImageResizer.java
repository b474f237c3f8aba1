package com.welvator.common.utils.imagepicker;

import android.graphics.Bitmap;

/**
 * Scales images down to the avatar upload limit, keeping the aspect ratio.
 */
public class ImageResizer {

    /**
     * Longest side of an uploaded avatar, in pixels.
     */
    private static final int MAX_SIDE = 1024;

    private static final ImageResizer INSTANCE = new ImageResizer();

    public static ImageResizer getInstance() {
        return INSTANCE;
    }

    private ImageResizer() {
    }

    /**
     * Returns a new bitmap no larger than MAX_SIDE on either side; the input is left as it is, so
     * the caller may recycle it.
     */
    public Bitmap resize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(width, height));
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        Bitmap result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        // createScaledBitmap hands back the input itself when the size is unchanged.
        return result == bitmap ? bitmap.copy(bitmap.getConfig(), false) : result;
    }
}

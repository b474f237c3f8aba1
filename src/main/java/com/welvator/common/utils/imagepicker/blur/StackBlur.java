package com.welvator.common.utils.imagepicker.blur;

import android.graphics.Bitmap;

/**
 * A plain box blur, BlurTransformation's fallback when RenderScript fails: each pixel becomes the
 * mean of the pixels within the radius of it, first along the rows, then along the columns.
 */
public final class StackBlur {

    private StackBlur() {
    }

    /**
     * @param canReuseInBitmap when true the input bitmap is blurred in place (it must be
     *                         mutable); otherwise a copy is blurred
     * @return the blurred bitmap; a radius below 1 leaves it as it is
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, radius, line);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs the count pixels that start at start, step apart, with a running sum of each channel
     * over the window; pixels past either end repeat the end pixel.
     */
    private static void blurLine(int[] pixels, int start, int step, int count, int radius, int[] line) {
        int size = 2 * radius + 1;
        int[] sums = new int[4];
        for (int i = -radius; i <= radius; i++) {
            add(sums, pixels[start + clamp(i, count) * step], 1);
        }
        for (int i = 0; i < count; i++) {
            line[i] = (sums[0] / size) << 24 | (sums[1] / size) << 16 | (sums[2] / size) << 8 | (sums[3] / size);
            add(sums, pixels[start + clamp(i + radius + 1, count) * step], 1);
            add(sums, pixels[start + clamp(i - radius, count) * step], -1);
        }
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = line[i];
        }
    }

    private static void add(int[] sums, int pixel, int sign) {
        sums[0] += sign * (pixel >>> 24);
        sums[1] += sign * ((pixel >> 16) & 0xFF);
        sums[2] += sign * ((pixel >> 8) & 0xFF);
        sums[3] += sign * (pixel & 0xFF);
    }

    private static int clamp(int i, int count) {
        return Math.min(Math.max(i, 0), count - 1);
    }
}

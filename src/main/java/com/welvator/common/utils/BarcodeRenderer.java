/*
 * Renders QR codes and Code 128 barcodes into ARGB bitmaps with ZXing, painting each module in a
 * caller-given foreground or background colour. Both methods use the static hint table, which sets
 * medium error correction and a zero margin. Both return null for unusable sizes, empty input or a
 * WriterException.
 */
package com.welvator.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.zxing.WriterException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.Hashtable;

public class BarcodeRenderer {

    private static final Hashtable<EncodeHintType, Object> encodeHints = new Hashtable<>();

    static {
        encodeHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        encodeHints.put(EncodeHintType.MARGIN, Integer.valueOf(0));
    }

    public static Bitmap createQrCode(String barcode, int width, int height, int colorForeground, int colorBackground) {
        if (width <= 0 || height <= 0) return null;
        if (TextUtils.isEmpty(barcode)) return null;

        com.google.zxing.qrcode.encoder.ByteMatrix matrix = null;
        try {
            // The encoder returns one matrix cell per module, at its natural size; scaling to the
            // requested bitmap size happens by hand below.
            matrix = Encoder.encode(barcode, ErrorCorrectionLevel.M, encodeHints).getMatrix();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (matrix == null) return null;
        int mWidth = matrix.getWidth(), mHeight = matrix.getHeight();
        // Module sizes are fractional. For example, a 21-module code drawn into 200 px gives about
        // 9.52 px per module, so module edges fall between pixels.
        float byteWidth = 1.0f * width / mWidth, byteHeight = 1.0f * height / mHeight;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        canvas.drawColor(Color.TRANSPARENT);

        p.setColor(Color.BLACK);
        // The black rounded rectangle, with a one-module corner radius, acts as a mask. With
        // SRC_IN set next, later fills only appear where this shape left pixels, which rounds the
        // code's outer corners.
        canvas.drawRoundRect(new RectF(0, 0, width, height), byteWidth, byteHeight, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        float top = 0;
        for (int j = 0; j < mHeight; j++, top += byteHeight) {
            float left = 0;
            for (int i = 0; i < mWidth; i++, left += byteWidth) {
                p.setColor(matrix.get(i, j) > 0 ? colorForeground : colorBackground);
                // Each cell is drawn one pixel wider and taller than its module, so neighbouring
                // cells with fractional edges overlap and no anti-aliased seams show between them.
                canvas.drawRect(left, top, left + byteWidth + 1, top + byteHeight + 1, p);
            }
        }

        return bitmap;
    }

    public static Bitmap createBarcode(String data, int width, int height, int colorForeground, int colorBackground) {
        if (width == 0 || height == 0) return null;
        if (TextUtils.isEmpty(data)) return null;

        com.google.zxing.common.BitMatrix m;
        try {
            // Asks the writer for a matrix one pixel high at the requested width. Only row 0 (top)
            // is read back afterwards.
            m = new com.google.zxing.oned.Code128Writer().encode(data, com.google.zxing.BarcodeFormat.CODE_128, width, 1, encodeHints);
        } catch (WriterException e) {
            e.printStackTrace();
            m = null;
        }

        if (m == null) return null;
        int top = 0;
        int[] tlTRc = m.getTopLeftOnBit();
        int[] blBRc = m.getBottomRightOnBit();
        // Null corners mean the matrix has no set bits, so there are no bars to draw.
        if (tlTRc == null || blBRc == null) {
            return null;
        }
        // The bitmap spans the columns between the two corner points, both included. A zero or
        // negative width returns null.
        int newWidth = blBRc[0] - tlTRc[0] + 1;
        if (newWidth <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(newWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);

        // i walks matrix columns starting at the first bar, and j walks bitmap columns from 0.
        // Each matrix column becomes one full-height, one-pixel vertical line.
        for (int i = tlTRc[0], j = 0; i <= blBRc[0]; i++, j++) {
            p.setColor(m.get(i, top) ? colorForeground : colorBackground);
            canvas.drawLine(j, top, j, top + height, p);
        }
        return bitmap;
    }
}

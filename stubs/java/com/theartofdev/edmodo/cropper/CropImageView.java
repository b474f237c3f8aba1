// Stand-in for Android-Image-Cropper (view library, not served here): shows an image fitted in the view with a movable, resizable crop window (optionally at a fixed aspect ratio), rotates it, and crops the Bitmap for real off the main thread.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends FrameLayout {

    /**
     * Guidelines has only OFF and ON here; the library also has ON_TOUCH, which shows the lines
     * only while the window is being dragged.
     */
    public enum Guidelines { OFF, ON }

    /**
     * Only FIT_CENTER exists here; the library also offers CENTER, CENTER_CROP and CENTER_INSIDE.
     */
    public enum ScaleType { FIT_CENTER }

    /**
     * Only RECTANGLE exists here; the library also has OVAL.
     */
    public enum CropShape { RECTANGLE }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of getCroppedImageAsync: the cropped bitmap, or the error. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        /**
         * Holds only the bitmap and the error; the library's result also gives the original and
         * saved uris, the crop points and rectangle, and the rotation.
         */
        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    /** Longest side an image is decoded at. */
    private static final int MAX_DECODE_SIZE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CropOverlay overlay;
    private final ProgressBar progressBar;
    private Bitmap bitmap;
    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspectRatio;
    private boolean showProgressBar = true;
    private boolean autoZoomEnabled = true;
    private boolean busy;
    private Guidelines guidelines = Guidelines.ON;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private CropShape cropShape = CropShape.RECTANGLE;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlay = new CropOverlay(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        overlay.invalidate();
    }

    /**
     * The stored scale type and crop shape are never read: the overlay always fits the image
     * centred and always draws a rectangular window, whatever is set.
     */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        overlay.invalidate();
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        overlay.invalidate();
    }

    /** Sets the ratio and turns the fixed ratio on, resetting the crop window. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        fixedAspectRatio = true;
        resetCropRect();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCropRect();
    }

    /**
     * Stored but never read: this stub never zooms, while the library zooms in on the crop window
     * as it gets small when this is on.
     */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        updateProgressBar();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /** Decodes the image off the main thread (downsampled, turned upright by its EXIF orientation). */
    public void setImageUriAsync(final Uri uri) {
        if (uri == null) {
            return;
        }
        setBusy(true);
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            Bitmap decoded = null;
            try {
                decoded = decode(context, uri);
            } catch (IOException | RuntimeException e) {
                decoded = null;
            }
            final Bitmap result = decoded;
            mainHandler.post(() -> {
                setBusy(false);
                // A failed decode is dropped and the previous image stays; the library reports the
                // error to an OnSetImageUriCompleteListener instead, which this stub has no setter
                // for.
                if (result != null) {
                    bitmap = result;
                    resetCropRect();
                }
            });
        }, "CropImageView-load").start();
    }

    /** Turns the image clockwise by the given degrees (multiples of 90) and resets the crop window. */
    public void rotateImage(int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        bitmap = rotated;
        resetCropRect();
    }

    /** Crops off the main thread; the listener gets the result on the main thread. */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        if (source == null || busy) {
            return;
        }
        final RectF rect = new RectF(cropRect);
        setBusy(true);
        new Thread(() -> {
            CropResult result;
            try {
                int left = Math.max(0, Math.round(rect.left));
                int top = Math.max(0, Math.round(rect.top));
                int width = Math.min(source.getWidth() - left, Math.round(rect.width()));
                int height = Math.min(source.getHeight() - top, Math.round(rect.height()));
                result = new CropResult(Bitmap.createBitmap(source, left, top, Math.max(1, width), Math.max(1, height)), null);
            } catch (Exception e) {
                result = new CropResult(null, e);
            } catch (OutOfMemoryError e) {
                result = new CropResult(null, new RuntimeException("Failed to crop image: out of memory", e));
            }
            final CropResult done = result;
            mainHandler.post(() -> {
                setBusy(false);
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(this, done);
                }
            });
        }, "CropImageView-crop").start();
    }

    private void setBusy(boolean busy) {
        this.busy = busy;
        updateProgressBar();
    }

    private void updateProgressBar() {
        progressBar.setVisibility(showProgressBar && busy ? VISIBLE : GONE);
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Failed to decode image: " + uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Failed to decode image: " + uri);
        }
        int degrees = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException | RuntimeException ignored) {
            degrees = 0;
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            if (rotated != decoded) {
                decoded.recycle();
            }
            decoded = rotated;
        }
        return decoded;
    }

    /** The crop window starts as the largest centred one that fits (at the ratio, when fixed). */
    private void resetCropRect() {
        if (bitmap == null) {
            overlay.invalidate();
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (fixedAspectRatio) {
            float ratio = aspectX / (float) aspectY;
            float cw = Math.min(w, h * ratio);
            float ch = cw / ratio;
            cropRect.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        } else {
            cropRect.set(0, 0, w, h);
        }
        overlay.invalidate();
    }

    /** Draws the image and the crop window, and moves or resizes the window by touch. */
    private final class CropOverlay extends View {
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint shadePaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint guidePaint = new Paint();
        private final Matrix imageMatrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private final float touchSlop;
        /** 0 = none, 1 = move, 2..5 = corners (TL, TR, BL, BR). */
        private int dragging;
        private float lastX;
        private float lastY;

        CropOverlay(Context context) {
            super(context);
            float dp = context.getResources().getDisplayMetrics().density;
            touchSlop = 24 * dp;
            shadePaint.setColor(0xAA000000);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2 * dp);
            guidePaint.setColor(0x99FFFFFF);
            guidePaint.setStrokeWidth(1);
        }

        private boolean updateMatrix() {
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()),
                    Matrix.ScaleToFit.CENTER);
            imageMatrix.invert(inverse);
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!updateMatrix()) {
                return;
            }
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
            RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            imageMatrix.mapRect(image);
            RectF crop = new RectF(cropRect);
            imageMatrix.mapRect(crop);
            Path shade = new Path();
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(image, Path.Direction.CW);
            shade.addRect(crop, Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            if (guidelines == Guidelines.ON) {
                for (int i = 1; i < 3; i++) {
                    float x = crop.left + crop.width() * i / 3;
                    float y = crop.top + crop.height() * i / 3;
                    canvas.drawLine(x, crop.top, x, crop.bottom, guidePaint);
                    canvas.drawLine(crop.left, y, crop.right, y, guidePaint);
                }
            }
            canvas.drawRect(crop, borderPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!updateMatrix() || busy) {
                return false;
            }
            float[] p = {event.getX(), event.getY()};
            inverse.mapPoints(p);
            float slop = inverse.mapRadius(touchSlop);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = pickHandle(p[0], p[1], slop);
                    lastX = p[0];
                    lastY = p[1];
                    if (dragging != 0 && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return dragging != 0;
                case MotionEvent.ACTION_MOVE:
                    if (dragging == 0) {
                        return false;
                    }
                    drag(p[0], p[1], slop * 2);
                    lastX = p[0];
                    lastY = p[1];
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = 0;
                    return true;
                default:
                    return dragging != 0;
            }
        }

        /**
         * Only the four corners and the inside can be grabbed; the library also lets each edge be
         * dragged on its own.
         */
        private int pickHandle(float x, float y, float slop) {
            if (near(x, y, cropRect.left, cropRect.top, slop)) return 2;
            if (near(x, y, cropRect.right, cropRect.top, slop)) return 3;
            if (near(x, y, cropRect.left, cropRect.bottom, slop)) return 4;
            if (near(x, y, cropRect.right, cropRect.bottom, slop)) return 5;
            return cropRect.contains(x, y) ? 1 : 0;
        }

        private boolean near(float x, float y, float cx, float cy, float slop) {
            return Math.abs(x - cx) <= slop && Math.abs(y - cy) <= slop;
        }

        private void drag(float x, float y, float minSize) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            minSize = Math.min(minSize, Math.min(w, h));
            if (dragging == 1) {
                float dx = Math.max(-cropRect.left, Math.min(w - cropRect.right, x - lastX));
                float dy = Math.max(-cropRect.top, Math.min(h - cropRect.bottom, y - lastY));
                cropRect.offset(dx, dy);
                return;
            }
            boolean left = dragging == 2 || dragging == 4;
            boolean top = dragging == 2 || dragging == 3;
            float fixedX = left ? cropRect.right : cropRect.left;
            float fixedY = top ? cropRect.bottom : cropRect.top;
            float cw = Math.max(minSize, left ? fixedX - Math.max(0, x) : Math.min(w, x) - fixedX);
            float ch = Math.max(minSize, top ? fixedY - Math.max(0, y) : Math.min(h, y) - fixedY);
            if (fixedAspectRatio) {
                float ratio = aspectX / (float) aspectY;
                float maxW = left ? fixedX : w - fixedX;
                float maxH = top ? fixedY : h - fixedY;
                ch = cw / ratio;
                if (ch > maxH) {
                    ch = maxH;
                    cw = ch * ratio;
                }
                if (cw > maxW) {
                    cw = maxW;
                    ch = cw / ratio;
                }
            }
            cropRect.set(left ? fixedX - cw : fixedX, top ? fixedY - ch : fixedY,
                    left ? fixedX : fixedX + cw, top ? fixedY : fixedY + ch);
        }
    }
}

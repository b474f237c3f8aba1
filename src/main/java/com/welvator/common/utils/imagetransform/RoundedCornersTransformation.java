/*
 * Glide bitmap transformation that fits an image into the requested size and returns it with
 * rounded corners of a fixed radius. transform scales with fitCenter, makes sure the pixels are
 * ARGB_8888, then paints them through a clamping BitmapShader as a rounded rectangle on a cleared
 * pooled bitmap. The drawing step runs under a static lock, which is a real ReentrantLock only for
 * the listed models on LOLLIPOP_MR1 and a no-op elsewhere. Equality, hash and disk cache key
 * depend only on radius.
 */
package com.welvator.common.utils.imagetransform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.welvator.common.utils.a.a.b";
    /**
     * CHARSET comes from Glide's Key interface, which BitmapTransformation implements.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private static final List<String> LOCK_BUG_MODELS = Arrays.asList("XT1097", "XT1085");
    private static final Lock LOCK;
    static {
        // Chosen once when the class loads, from Build.MODEL and the SDK level, so all instances
        // share the same lock.
        if (LOCK_BUG_MODELS.contains(Build.MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            LOCK = new ReentrantLock();
        } else {
            LOCK = new NoOpLock();
        }
    }

    private final int radius;

    public RoundedCornersTransformation(int rad) {
        Preconditions.checkArgument(rad > 0, "roundingRadius must be greater than 0.");
        radius = rad;
    }

    /**
     * Returns the input itself when it is already ARGB_8888; otherwise returns a pooled ARGB_8888
     * copy of the same size, which transform later returns to the pool.
     */
    private static Bitmap toArgbBitmap(BitmapPool pool, Bitmap bitmap) {
        if (Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
            return bitmap;
        }

        Bitmap argb = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(argb);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return argb;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                       int outWidth, int outHeight) {
        Preconditions.checkArgument(outWidth > 0, "width must be greater than 0.");
        Preconditions.checkArgument(outHeight > 0, "height must be greater than 0.");
        Preconditions.checkArgument(radius > 0, "roundingRadius must be greater than 0.");

        // fitCenter keeps the aspect ratio, so the result takes the scaled bitmap's size, not
        // necessarily outWidth by outHeight; e.g. 200x100 into 100x100 gives 100x50.
        Bitmap scaled = TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight);

        Bitmap argb = toArgbBitmap(pool, scaled);

        Bitmap result = pool.get(argb.getWidth(), argb.getHeight(), Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        BitmapShader shader = new BitmapShader(argb, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setFilterBitmap(true);

        RectF rect = new RectF(0, 0, result.getWidth(), result.getHeight());

        LOCK.lock();
        try {
            Canvas canvas = new Canvas(result);
            // Clearing first matters because a pooled bitmap can hold old pixels, and the corners
            // outside the rounded rectangle must stay transparent.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawRoundRect(rect, radius, radius, paint);
            // Avoid unnecessarily retaining a reference to the provided bitmap.
            canvas.setBitmap(null);
        } finally {
            LOCK.unlock();
        }

        // Only the copy made by toArgbBitmap goes to pool.put; scaled itself is never passed there.
        if (!argb.equals(scaled)) {
            pool.put(argb);
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances with the same radius are equal, matching hashCode and the disk cache
        // key.
        return  o instanceof RoundedCornersTransformation &&
                ((RoundedCornersTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is appended as four big-endian bytes, e.g. 16 becomes 00 00 00 10.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    /**
     * Used where drawing needs no serialization: lock and unlock do nothing, both tryLock forms
     * report success, and newCondition throws.
     */
    private static final class NoOpLock implements Lock {
        NoOpLock() {}

        @Override public void lock() {}

        @Override public void lockInterruptibly() throws InterruptedException {}

        @Override public boolean tryLock() { return true; }

        @Override public boolean tryLock(long time, TimeUnit unit) throws InterruptedException { return true; }

        @Override public void unlock() {}

        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException("Should not be called");
        }
    }
}

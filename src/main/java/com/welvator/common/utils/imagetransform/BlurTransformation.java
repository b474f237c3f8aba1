/*
 * Glide bitmap transformation that blurs an image. It draws the source into a pooled ARGB_8888
 * bitmap reduced by the sampling factor, then blurs it with RenderScriptBlur, or with StackBlur
 * when RenderScript is unavailable or throws. equals, hashCode and updateDiskCacheKey all depend
 * on radius and sampling, so Glide caches results per pair.
 */
package com.welvator.common.utils.imagetransform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.welvator.common.utils.imagepicker.blur.RenderScriptBlur;
import com.welvator.common.utils.imagepicker.blur.StackBlur;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.welvator.common.utils.a.a.a";

    private final Context context;
    private final int radius;
    private final int sampling;

    /**
     * Only the application context is kept. Radius is fixed at 25 and sampling at 1, so every
     * instance equals every other.
     */
    public BlurTransformation(Context context) {
        this.context = context.getApplicationContext();
        this.radius = 25;
        this.sampling = 1;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Integer division: a 101-pixel width with sampling 2 would give 50. With sampling 1 the
        // size is unchanged, and outWidth and outHeight do not affect it.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight,
                Bitmap.Config.ARGB_8888);

        Bitmap blurred;

        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        // RenderScript is tried only from API 18 on; an RSRuntimeException falls back to the
        // StackBlur path used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                blurred = RenderScriptBlur.blur(context, bitmap, radius);
            } catch (RSRuntimeException e) {
                blurred = StackBlur.blur(bitmap, radius, true);
            }
        } else {
            blurred = StackBlur.blur(bitmap, radius, true);
        }

        return blurred;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BlurTransformation)) return false;

        BlurTransformation that = (BlurTransformation) o;

        return (radius == that.radius) && (sampling == that.sampling);
    }

    @Override
    public int hashCode() {
        int result = ID.hashCode();
        result = 31 * result + radius;
        result = 31 * result + sampling;
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key text combines ID with both values, e.g. radius 25 and sampling 1 give the suffix
        // (radius=25, sampling=1).
        String data = ID + "(radius=" + radius + ", sampling=" + sampling + ")";

        try {
            messageDigest.update(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {

        }
    }
}

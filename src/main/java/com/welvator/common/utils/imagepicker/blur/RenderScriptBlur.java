/*
 * Blurs a bitmap with RenderScript, writes the result back into that same bitmap and returns it.
 * Each call creates its own RenderScript context, input and output allocations and blur script.
 * The finally block destroys whichever of the four were created, even when a step throws.
 */
package com.welvator.common.utils.imagepicker.blur;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs a bitmap in place with RenderScript's intrinsic blur (API 18 and up).
 */
public final class RenderScriptBlur {

    private RenderScriptBlur() {
    }

    /**
     * The radius is clamped to 1..25, the range the intrinsic accepts.
     *
     * @throws RSRuntimeException when RenderScript is not available
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur script = null;
        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            // The U8_4 element used below expects four 8-bit channels per pixel, as ARGB_8888
            // bitmaps have.
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            // The output is a separate allocation of the same type because the blur reads from
            // input while it writes.
            output = Allocation.createTyped(rs, input.getType());
            script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);
            // For example, a radius of 40 becomes 25 and a radius of 0 becomes 1.
            script.setRadius(Math.max(1, Math.min(25, radius)));
            script.forEach(output);
            // This overwrites the caller's pixels, and no new bitmap is created.
            output.copyTo(bitmap);
        } finally {
            if (rs != null) {
                rs.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (script != null) {
                script.destroy();
            }
        }
        return bitmap;
    }
}

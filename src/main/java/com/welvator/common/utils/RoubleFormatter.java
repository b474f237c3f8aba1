/*
 * Marks each occurrence of the character with code 8381 with a span. The span draws that character
 * in a typeface loaded once from the app's assets and cached in a static field. It swaps the
 * typeface for both measuring and drawing. Where the surrounding style asks for bold or italic
 * that the loaded typeface lacks, it fakes them.
 */
package com.welvator.common.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.welvator.common.AppComponent;

public class RoubleFormatter {

    private static Typeface roubleTypeface;

    public static Spanned addRoubleSpans(CharSequence text) {
        Context context = AppComponent.getInstance().getContext();
        if (roubleTypeface == null) {
            roubleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/rouble2.ttf");
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        for (int i = 0; i < ssb.length(); i++) {
            if (ssb.charAt(i) == 8381) {
                ssb.setSpan(new RoubleSpan(roubleTypeface), i, i + 1, 0);
            }
        }
        return ssb;
    }

    private static class RoubleSpan extends MetricAffectingSpan {

        private final Typeface typeface;

        RoubleSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            applyTypeface(tp, typeface);
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            applyTypeface(p, typeface);
        }

        private void applyTypeface(Paint p, Typeface newTypeface) {
            int oldStyle;

            Typeface old = p.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // These are the styles present before but missing from the new typeface. Old
            // BOLD_ITALIC against a normal typeface keeps both bits, so bold is faked and the text
            // is skewed by -0.25.
            int fake = oldStyle & ~newTypeface.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                p.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                p.setTextSkewX(-0.25f);
            }

            p.setTypeface(newTypeface);
        }
    }

}

/*
 * Shows a logo in an ImageView through Glide, or a drawn initials badge instead. load first clears
 * any Glide request already bound to the view, then takes one of three paths. With no provider it
 * empties the view; with no url it sets the badge at once; otherwise Glide fetches the url with
 * the badge as placeholder and error image, plus the provider's optional transformation and an
 * optional cross-fade. initialsOf builds the badge text, and InitialsDrawable paints it over the
 * provider's background drawable or a light grey rounded rectangle.
 */
package com.welvator.common.utils.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.welvator.common.model.api.Photo;

/**
 * Loads the logo of a LogoProvider into an ImageView. Without a logo address the view shows the
 * initials of the provider's title over its logo background (or a grey round rect).
 */
public final class LogoLoader {

    private LogoLoader() {
    }

    public static void load(RequestManager requestManager, ImageView imageView, LogoProvider provider,
                            Photo.Size size) {
        // The defaults show initials and use a cross-fade.
        load(requestManager, imageView, provider, size, true, true);
    }

    /**
     * @param withInitials when true, a missing or failing logo is replaced by the initials
     *                     drawable; when false the view is left empty
     * @param crossFade    whether a loaded logo fades in
     */
    public static void load(RequestManager requestManager, ImageView imageView, LogoProvider provider,
                            Photo.Size size, boolean withInitials, boolean crossFade) {
        // Clearing first stops an earlier request for a reused view from finishing after this call
        // and replacing what is set below.
        requestManager.clear(imageView);
        if (provider == null) {
            imageView.setImageDrawable(null);
            return;
        }

        // When this is null, the placeholder and error drawables are null too, so a failed load
        // leaves the view empty.
        Drawable initials = withInitials ? new InitialsDrawable(imageView, provider) : null;
        String url = provider.getLogoUrl(size);
        // Both empty and null urls take this path, and Glide is never asked to load.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(initials);
            return;
        }

        RequestOptions options = new RequestOptions().placeholder(initials).error(initials);
        Transformation<Bitmap> transformation = provider.getLogoTransformation();
        if (transformation != null) {
            options = options.transform(transformation);
        }
        if (crossFade) {
            requestManager.load(url).apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        } else {
            requestManager.load(url).apply(options).into(imageView);
        }
    }

    /**
     * First letters of the first two words of the title, upper case.
     */
    static String initialsOf(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // Splitting on runs of whitespace after trim skips extra spaces. For example, "  green
        // leaf cafe " gives G, then L, and the loop stops at two chars with "GL". A letter outside
        // the Basic Multilingual Plane fills both chars by itself, so only one initial is taken.
        for (String word : title.trim().split("\\s+")) {
            // Guards the single empty token that a blank title leaves after trim, so a title of
            // only spaces gives "".
            if (word.length() > 0) {
                result.appendCodePoint(word.codePointAt(0));
            }
            if (result.length() >= 2) {
                break;
            }
        }
        // toUpperCase uses the device's default locale.
        return result.toString().toUpperCase();
    }

    private static class InitialsDrawable extends Drawable {
        private final Drawable background;
        private final float radius;
        private final String text;
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        InitialsDrawable(ImageView view, LogoProvider provider) {
            int backgroundRes = provider.getLogoBackgroundResId();
            // A resource id of 0 means no background, and draw falls back to the grey rounded
            // rectangle.
            background = backgroundRes != 0
                    ? ContextCompat.getDrawable(view.getContext(), backgroundRes) : null;
            radius = provider.getLogoRoundRectRadius();
            text = initialsOf(provider.getTitleForLogo());
            fillPaint.setColor(Color.LTGRAY);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            if (background != null) {
                background.setBounds(bounds);
                background.draw(canvas);
            } else {
                canvas.drawRoundRect(new RectF(bounds), radius, radius, fillPaint);
            }
            // The text size is 40% of the shorter side; for example, 100 x 120 bounds give 40 px.
            textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) * 0.4f);
            // ascent is negative, so subtracting half of descent+ascent lowers the baseline until
            // the glyphs sit centred on the vertical middle.
            float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, bounds.exactCenterX(), y, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and the colour filter reach only the fill and text paints; a background
            // drawable is drawn unchanged.
            fillPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fillPaint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The rounded corners leave pixels uncovered, so the drawable is not opaque.
            return PixelFormat.TRANSLUCENT;
        }
    }
}

/*
 * Subclasses Glide's RequestOptions so that chained option calls keep this type. Each override
 * calls the base method and casts its result. Each cast holds only while the base method returns
 * this same object or an object of this class. All overrides are final, so no further subclass can
 * change that chain.
 */
package com.welvator.customer.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

/**
 * Request options whose fluent methods return this type instead of the base options type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Every override only narrows the return type. Arguments and behaviour pass straight through
     * to the base class.
     */
    @Override
    public final GlideOptions sizeMultiplier(float value) {
        return (GlideOptions) super.sizeMultiplier(value);
    }

    @Override
    public final GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public final GlideOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy value) {
        return (GlideOptions) super.diskCacheStrategy(value);
    }

    @Override
    public final GlideOptions priority(Priority value) {
        return (GlideOptions) super.priority(value);
    }

    @Override
    public final GlideOptions placeholder(Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @Override
    public final GlideOptions error(Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @Override
    public final GlideOptions error(int value) {
        return (GlideOptions) super.error(value);
    }

    @Override
    public final GlideOptions skipMemoryCache(boolean flag) {
        return (GlideOptions) super.skipMemoryCache(flag);
    }

    /**
     * Forces the target size in pixels instead of the size of the view.
     */
    @Override
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public final GlideOptions signature(com.bumptech.glide.load.Key value) {
        return (GlideOptions) super.signature(value);
    }

    /**
     * Object.clone keeps the runtime class, so the copy is still a GlideOptions and the cast
     * holds.
     */
    @Override
    public final GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    /**
     * The generic parameter ties the value's type to the option key's type.
     */
    @Override
    public final <T> GlideOptions set(Option<T> key, T value) {
        return (GlideOptions) super.set(key, value);
    }

    @Override
    public final GlideOptions decode(Class<?> type) {
        return (GlideOptions) super.decode(type);
    }

    @Override
    public final GlideOptions format(com.bumptech.glide.load.DecodeFormat value) {
        return (GlideOptions) super.format(value);
    }

    @Override
    public final GlideOptions downsample(DownsampleStrategy value) {
        return (GlideOptions) super.downsample(value);
    }

    @Override
    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public final GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public final GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    public final GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public final GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    /**
     * Sets one bitmap transformation, such as a blur, on the request.
     */
    @Override
    public final GlideOptions transform(Transformation<Bitmap> value) {
        return (GlideOptions) super.transform(value);
    }

    @Override
    public final GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    /**
     * GlideRequests passes plain base options through this overload to turn them into this type.
     * Its wrapping step therefore depends on this method returning GlideOptions.
     */
    @Override
    public final GlideOptions apply(RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    @Override
    public final GlideOptions lock() {
        // Glide rejects later changes to locked options unless autoClone was set; these casts do
        // not alter that.
        return (GlideOptions) super.lock();
    }

    @Override
    public final GlideOptions autoClone() {
        // With autoClone, a change to locked options acts on a copy, and the copy is still this
        // class.
        return (GlideOptions) super.autoClone();
    }
}

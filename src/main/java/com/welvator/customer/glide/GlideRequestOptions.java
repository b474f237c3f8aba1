package com.welvator.customer.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.g;
import com.bumptech.glide.i;
import com.bumptech.glide.load.c.a.j;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;

/**
 * Request options whose fluent methods return this type instead of the base options type.
 */
public final class GlideRequestOptions extends g implements Cloneable {

    /**
     * Every override only narrows the return type. Arguments and behaviour pass straight through
     * to the base class.
     */
    @Override
    public final GlideRequestOptions a(float value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override
    public final GlideRequestOptions a(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public final GlideRequestOptions b(com.bumptech.glide.load.engine.i value) {
        return (GlideRequestOptions) super.b(value);
    }

    @Override
    public final GlideRequestOptions a(i value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override
    public final GlideRequestOptions a(Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    @Override
    public final GlideRequestOptions b(Drawable drawable) {
        return (GlideRequestOptions) super.b(drawable);
    }

    @Override
    public final GlideRequestOptions a(int value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override
    public final GlideRequestOptions b(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    @Override
    public final GlideRequestOptions a(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @Override
    public final GlideRequestOptions b(com.bumptech.glide.load.g value) {
        return (GlideRequestOptions) super.b(value);
    }

    @Override
    public final GlideRequestOptions a() {
        return (GlideRequestOptions) super.a();
    }

    @Override
    public final <T> GlideRequestOptions a(h<T> key, T value) {
        return (GlideRequestOptions) super.a(key, value);
    }

    @Override
    public final GlideRequestOptions b(Class<?> type) {
        return (GlideRequestOptions) super.b(type);
    }

    @Override
    public final GlideRequestOptions a(com.bumptech.glide.load.b_2 value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override
    public final GlideRequestOptions a(j value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override
    public final GlideRequestOptions d() {
        return (GlideRequestOptions) super.d();
    }

    @Override
    public final GlideRequestOptions e() {
        return (GlideRequestOptions) super.e();
    }

    @Override
    public final GlideRequestOptions f() {
        return (GlideRequestOptions) super.f();
    }

    @Override
    public final GlideRequestOptions g() {
        return (GlideRequestOptions) super.g();
    }

    @Override
    public final GlideRequestOptions h() {
        return (GlideRequestOptions) super.h();
    }

    @Override
    public final GlideRequestOptions b(l<Bitmap> value) {
        return (GlideRequestOptions) super.b(value);
    }

    @Override
    public final GlideRequestOptions i() {
        return (GlideRequestOptions) super.i();
    }

    /**
     * GlideRequests passes plain base options through this overload to turn them into this type.
     * Its wrapping step therefore depends on this method returning GlideRequestOptions.
     */
    @Override
    public final GlideRequestOptions a(g options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public final GlideRequestOptions j() {
        return (GlideRequestOptions) super.j();
    }

    @Override
    public final GlideRequestOptions k() {
        return (GlideRequestOptions) super.k();
    }
}

package com.welvator.customer.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.g;
import com.bumptech.glide.k;

import java.io.File;

/**
 * Request manager that hands out {@link GlideRequestBuilder} instances and always applies
 * options as {@link GlideRequestOptions}.
 */
public class GlideRequests extends k {

    public GlideRequests(
            e_2 glide, h lifecycle,
            m requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    /**
     * Returning this builder type is what makes the casts in the other overrides valid.
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public GlideRequestBuilder<Bitmap> f() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    @Override
    public GlideRequestBuilder<Drawable> g() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    @Override
    public GlideRequestBuilder<Drawable> a(String string) {
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

    @Override
    public GlideRequestBuilder<Drawable> a(Integer integer) {
        return (GlideRequestBuilder<Drawable>) super.a(integer);
    }

    @Override
    public GlideRequestBuilder<File> h() {
        return (GlideRequestBuilder<File>) super.h();
    }

    /**
     * The base always receives GlideRequestOptions. Other options are wrapped first, and null
     * fails the instanceof check and takes the wrapping branch too.
     */
    @Override
    protected void a(g requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().a(requestOptions));
        }
    }
}

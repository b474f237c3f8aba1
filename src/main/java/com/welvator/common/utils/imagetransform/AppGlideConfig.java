/*
 * Sets Glide's app-wide defaults: applyOptions chooses ARGB_8888 decoding, the memory and disk
 * cache sizes and the log level, and registerComponents loads GlideUrl over the network through an
 * OkHttp client built from the app's shared client.
 */
package com.welvator.common.utils.imagetransform;

import android.app.ActivityManager;
import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.welvator.common.AppComponent;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public abstract class AppGlideConfig extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        boolean isLowMem = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);

        // The memory cache is 50 * 1024 * 1024 = 52,428,800 bytes and the disk cache in the app's
        // internal cache directory holds 10,240,000 bytes; low-RAM devices get log level 2 instead
        // of 5.
        builder
                .setDefaultRequestOptions(options)
                .setMemoryCache(new LruResourceCache(50 * 1024 * 1024)) // 50Mb
                .setLogLevel(isLowMem ? 2 : 5)
                .setDiskCache(new InternalCacheDiskCacheFactory(context, 10240000L));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient client = AppComponent.getInstance().getHttpClient();

        registry.replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(client.newBuilder().build()));

    }

    /**
     * Returning false stops Glide from loading modules declared in the manifest.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}

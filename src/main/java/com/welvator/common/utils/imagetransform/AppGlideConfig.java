package com.welvator.common.utils.imagetransform;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.engine.b.f;
import com.bumptech.glide.load.engine.b.g;
import com.welvator.common.AppComponent;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public abstract class AppGlideConfig extends com.bumptech.glide.d.a_2 {

    @Override
    public void a(Context context, f_2 builder) {
        // A low-memory device gets 2 instead of 5 for the value passed below.
        boolean isLowMem = AppComponent.getInstance().isLowMemory();

        com.bumptech.glide.f.g options = new com.bumptech.glide.f.g()
                .a(com.bumptech.glide.load.b_2.PREFER_ARGB_8888);

        builder
                .a(options)
                .a(new g(50 * 1024 * 1024)) // 50Mb
                .a(isLowMem ? 2 : 5)
                .a(new f(context, 10240000L));
    }

    @Override
    public void a(Context context, e_2 glide, Registry registry) {
        OkHttpClient client = AppComponent.getInstance().getOkHttpClient();

        // newBuilder().build() gives Glide its own client built from the shared one's
        // configuration.
        registry.b(com.bumptech.glide.load.b.g.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.b_2.a_2(client.newBuilder().build()));

    }

    @Override
    public boolean c() {
        return false;
    }
}

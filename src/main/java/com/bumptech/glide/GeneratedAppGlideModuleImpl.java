package com.bumptech.glide;

import android.content.Context;

import com.welvator.customer.glide.GlideAppBase;

import java.util.Collections;
import java.util.Set;

/**
 * The class that Glide's annotation processor makes for the app's module: Glide finds it by name
 * and hands its options and components to GlideAppBase.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideAppBase appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new GlideAppBase();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}

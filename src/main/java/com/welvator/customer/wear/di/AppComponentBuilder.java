/*
 * Turns an AppModule into the watch AppComponent: set the module with module(...), then call
 * build(). Each build() makes a new component with its own preferences, resources and CodeRx.
 */
package com.welvator.customer.wear.di;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.welvator.customer.wear.model.CodeRx;

/**
 * Builds the AppComponent from an AppModule. The preferences are made at build time; the CodeRx,
 * which reads the preferences through the built component, on first use, once.
 */
public final class AppComponentBuilder {

    private AppModule module;

    private AppComponentBuilder() {
    }

    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    public AppComponentBuilder module(AppModule module) {
        this.module = module;
        return this;
    }

    public AppComponent build() {
        // Without this check the component constructor would fail with a NullPointerException on
        // module.providePreferences().
        if (module == null) {
            throw new IllegalStateException("AppModule must be set");
        }
        return new Component(module);
    }

    private static final class Component implements AppComponent {
        private final AppModule module;
        private final SharedPreferences preferences;
        private final Resources resources;
        private CodeRx codeRx;

        Component(AppModule module) {
            this.module = module;
            this.preferences = module.providePreferences();
            this.resources = module.provideResources();
        }

        @Override
        public SharedPreferences preferences() {
            return preferences;
        }

        @Override
        public Resources resources() {
            return resources;
        }

        @Override
        public synchronized CodeRx codeRx() {
            if (codeRx == null) {
                codeRx = module.provideCodeRx();
            }
            return codeRx;
        }

        @Override
        public CodeRx getAppScopedComponent() {
            return codeRx();
        }
    }
}

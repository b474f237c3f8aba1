package com.welvator.common;

/**
 * The application's component as its callers reach it: the one that BaseApp built.
 */
public interface AppComponent extends com.welvator.common.di.AppComponent {
    static AppComponent getInstance() {
        return (AppComponent) BaseApp.getComponent();
    }

    /**
     * The application label from the manifest.
     */
    default String getAppName() {
        return getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString();
    }
}

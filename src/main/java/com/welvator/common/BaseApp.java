/*
 * Builds the application's component in onCreate and keeps it in one static field that
 * getComponent returns, null before onCreate; JobManager is created only after that field is set.
 */
package com.welvator.common;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.welvator.common.di.AppComponent;

/**
 * Holds the application's component; subclasses build it in createComponent().
 */
public abstract class BaseApp extends Application {
    private static AppComponent component;

    public abstract AppComponent createComponent();

    public static AppComponent getComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        component = createComponent();
        JobManager.create(this);
    }
}

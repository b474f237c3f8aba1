/*
 * Supplies the component's objects from the given Application: the private preference file "wear",
 * the app resources, and a new CodeRx on every provideCodeRx call, which the built component makes
 * only once.
 */
package com.welvator.customer.wear.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.welvator.customer.wear.model.CodeRx;

/**
 * Provides the watch app's objects from its Application.
 */
public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    SharedPreferences providePreferences() {
        return application.getSharedPreferences("wear", Context.MODE_PRIVATE);
    }

    Resources provideResources() {
        return application.getResources();
    }

    CodeRx provideCodeRx() {
        return new CodeRx();
    }
}

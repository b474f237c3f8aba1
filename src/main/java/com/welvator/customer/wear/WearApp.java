/*
 * Builds the app-wide dependency component once in onCreate and exposes it statically, both
 * directly and through a nested accessor object, so services and models can reach shared objects
 * such as preferences.
 */
package com.welvator.customer.wear;

import android.app.Application;

import com.welvator.customer.wear.di.AppComponent;
import com.welvator.customer.wear.di.AppComponentBuilder;
import com.welvator.customer.wear.di.AppModule;

public class WearApp extends Application {

    /**
     * Stays null until onCreate has run.
     */
    private static AppComponent component;

    public static AppComponent getComponent() {
        return component;
    }

    public static final WearAppAccessor accessor = new WearAppAccessor();

    @Override
    public void onCreate() {
        super.onCreate();
        component = AppComponentBuilder.builder().module(new AppModule(this)).build();
    }

    public static final class WearAppAccessor {

        public final AppComponent getComponent() {
            return WearApp.getComponent();
        }
    }

}

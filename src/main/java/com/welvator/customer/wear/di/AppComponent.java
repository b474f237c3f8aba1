package com.welvator.customer.wear.di;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.welvator.customer.wear.model.CodeRx;

/**
 * The watch app's objects, built once by WearApp.
 */
public interface AppComponent {

    SharedPreferences preferences();

    Resources resources();

    /**
     * The stored customer code and its changes.
     */
    CodeRx codeRx();

    /**
     * The same CodeRx, under the name the activity uses.
     */
    CodeRx getAppScopedComponent();
}

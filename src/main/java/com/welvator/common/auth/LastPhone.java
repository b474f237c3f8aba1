/*
 * Reads and writes the last used phone country and number in the app's shared preferences,
 * treating the two values as one all-or-nothing pair.
 */
package com.welvator.common.auth;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvator.common.AppComponent;

/**
 * Helper class for storing the last used phone number.
 */
public class LastPhone {

    public final String country;
    public final String number;

    private LastPhone(String country, String number) {
        this.country = country;
        this.number = number;
    }

    public static LastPhone loadLastPhone() {
        SharedPreferences preferences = AppComponent.getInstance().getSharedPreferences();

        String country = preferences.getString("last_phone_country", null);
        String number = preferences.getString("last_phone_number", null);

        // Returns null unless both stored strings are non-empty, so a half-written or cleared pair
        // counts as absent.
        if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(number)) {
            return new LastPhone(country, number);
        } else {
            return null;
        }
    }

    public static void saveLastPhone(String country, String number) {
        SharedPreferences preferences = AppComponent.getInstance().getSharedPreferences();

        // The country is stored lowercased. If either argument is null or empty, both keys are
        // removed instead, so passing nulls clears the saved phone.
        if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(number)) {
            preferences.edit()
                    .putString("last_phone_country", country.toLowerCase())
                    .putString("last_phone_number", number)
                    .apply();
        } else {
            preferences.edit()
                    .remove("last_phone_country")
                    .remove("last_phone_number")
                    .apply();
        }
    }
}

/*
 * Persists session data in the private "auth" shared preferences file. The user is stored as JSON
 * through the shared Gson instance, each token as a string plus a long expiry keyed by its
 * TokenType name, and user data as strings under a "userdata_" prefix. Every write goes through
 * apply, so it is queued rather than finished when the method returns.
 */
package com.welvator.common.auth.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.auth.AuthToken;
import com.welvator.common.model.api.User;

import java.util.HashMap;
import java.util.Map;

public class PrefsAuthStorage implements AuthSession.Storage {

    private final SharedPreferences preferences;

    public PrefsAuthStorage(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences("auth", Context.MODE_PRIVATE);
    }

    @Override
    public User loadUser() {
        final String userString = preferences.getString("user", null);
        User user = null;
        if (!TextUtils.isEmpty(userString)) {
            try {
                // Deserializes into the concrete user class taken from AppComponent's user type.
                // Malformed JSON is logged, the stored entry is removed and null is returned.
                final Class userClass = AppComponent.getInstance().getUserType().userClass;
                user = (User) ApiServiceFactory.gson.fromJson(userString, userClass);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                preferences.edit().remove("user").apply();
            }
        }
        return user;
    }

    @Override
    public void saveUser(User user) {
        if (user != null) {
            preferences.edit().putString("user", ApiServiceFactory.gson.toJson(user)).apply();
        } else {
            preferences.edit().remove("user").apply();
        }
    }

    @Override
    public Map<AuthToken.TokenType, AuthToken> loadTokens() {
        Map<AuthToken.TokenType, AuthToken> map = new HashMap<>();

        for (AuthToken.TokenType type : AuthToken.TokenType.values()) {
            final String value = preferences.getString("token_" + type.name(), null);
            // A missing expiry reads as 0, meaning the token never expires. A missing or empty
            // value leaves that type out of the map, and loaded tokens are marked fromStorage.
            final long expireTime = preferences.getLong("token_expire_" + type.name(), 0);
            if (!TextUtils.isEmpty(value)) {
                map.put(type, new AuthToken(value, expireTime, true));
            }
        }

        return map;
    }

    @Override
    public void saveTokens(Map<AuthToken.TokenType, AuthToken> tokens) {
        SharedPreferences.Editor editor = preferences.edit();

        for (AuthToken.TokenType type : AuthToken.TokenType.values()) {
            final AuthToken token = tokens.get(type);
            // Every token type is either written or removed, so the map fully defines the stored
            // tokens: a map holding only AUTH deletes any stored REFRESH keys.
            if (token == null || TextUtils.isEmpty(token.value)) {
                editor.remove("token_" + type.name())
                        .remove("token_expire_" + type.name());
            } else {
                editor.putString("token_" + type.name(), token.value)
                        .putLong("token_expire_" + type.name(), token.expireTime);
            }
        }

        editor.apply();
    }

    @Override
    public Map<String, String> loadUserData() {
        final Map<String, String> map = new HashMap<>();

        final String keyPrefix = "userdata_";
        final int prefixLength = keyPrefix.length();

        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            final String key = entry.getKey();
            // Strips the prefix, so "userdata_lang" becomes "lang"; values are read through
            // toString.
            if (key.startsWith(keyPrefix)) {
                final String cleanKey = key.substring(prefixLength);
                map.put(cleanKey, entry.getValue().toString());
            }
        }

        return map;
    }

    @Override
    public void saveUserData(Map<String, String> userData) {
        final String keyPrefix = "userdata_";

        SharedPreferences.Editor editor = preferences.edit();
        // Only keys present in the map are touched, so entries missing from it stay stored. A null
        // key is skipped and a null value removes its key.
        for (Map.Entry<String, String> entry : userData.entrySet()) {
            final String key = entry.getKey() != null ? keyPrefix + entry.getKey() : null;
            final String value = entry.getValue();

            if (key == null) {
                continue;
            }
            if (value != null) {
                editor.putString(key, value);
            } else {
                editor.remove(key);
            }
        }

        editor.apply();
    }
}

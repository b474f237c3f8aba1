/*
 * Declares the session contract for auth tokens, the current user, string user data and logged-out
 * state. It also nests a Storage contract for persisting those three kinds of data.
 * AbstractAuthSession implements the session side by keeping values in memory and handing each
 * change to a Storage, which PrefsAuthStorage backs with shared preferences.
 */
package com.welvator.common.auth;

import android.content.Context;

import com.welvator.common.api.ApiException;
import com.welvator.common.model.api.User;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.common.model.api.exception.UserAgreementRequiredException;

import java.util.Map;

public interface AuthSession {

    AuthToken getToken(AuthToken.TokenType tokenType);
    void setToken(AuthToken.TokenType tokenType, AuthToken token);

    <T extends User> T getUser(Class<T> userClass);
    void setUser(User user);

    String getUserData(String key);
    void putUserData(Map<String, String> map);

    String getAuthToken() throws UnathorizedException;

    String refreshAuthToken() throws UnathorizedException, UpdateRequiredException, ApiException, UserAgreementRequiredException;

    boolean isAuthorized();

    /**
     * Clears all sensitive data and sets "logged-out" state
     *
     * @param sendAnalytics {@code true} to track the logout event and reset the analytics user id
     */
    void logout(boolean sendAnalytics);

    boolean isLoggedOut();

    void setLoggedOut(boolean loggedOut);

    /**
     * Resets "logged-out" state.
     */
    void resetLoggedOut();

    void forceLogout(Context context, boolean clearAppData, boolean fromOneToOthers);


    /**
     * AbstractAuthSession calls the load methods once when it is built. The save methods receive
     * each emitted snapshot of the user, token map or user-data map, including the loaded one that
     * is replayed at startup.
     */
    interface Storage {

        User loadUser();
        void saveUser(User user);

        Map<AuthToken.TokenType, AuthToken> loadTokens();
        void saveTokens(Map<AuthToken.TokenType, AuthToken> tokens);

        Map<String, String> loadUserData();
        void saveUserData(Map<String, String> userData);
    }
}

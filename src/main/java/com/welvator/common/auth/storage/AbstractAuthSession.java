/*
 * Keeps the user, the token map and the user-data map in three BehaviorSubjects, seeded from
 * PrefsAuthStorage and read synchronously with getValue. Each value pushed with onNext also goes,
 * on a background scheduler, to a subscriber that writes it to storage, so callers do not wait for
 * disk. getAuthToken returns the cached auth token, and refreshAuthToken trades the refresh token
 * through the subclass's requestRefresh for a new one. logout and forceLogout clear both tokens
 * and the user.
 */
package com.welvator.common.auth.storage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiException;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.auth.AuthToken;
import com.welvator.common.model.api.User;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.common.model.api.exception.UserAgreementRequiredException;
import com.welvator.common.model.api.request.RefreshTokenRequest;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.AppUtils;

import io.reactivex.Scheduler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.HttpException;
import retrofit2.Response;

public abstract class AbstractAuthSession implements AuthSession {

    private final AuthSession.Storage storage;
    /**
     * The user is wrapped in UserHolder because RxJava 2 subjects reject null values, and a null
     * user must still be emitted on logout.
     */
    private final io.reactivex.subjects.BehaviorSubject<UserHolder> userSubject = io.reactivex.subjects.BehaviorSubject.create();
    private final io.reactivex.subjects.BehaviorSubject<Map<AuthToken.TokenType, AuthToken>> tokensSubject = io.reactivex.subjects.BehaviorSubject.create();
    private final io.reactivex.subjects.BehaviorSubject<Map<String, String>> userDataSubject = io.reactivex.subjects.BehaviorSubject.create();

    private volatile boolean loggedOut;

    @SuppressLint("CheckResult")
    public AbstractAuthSession(Context context) {
        this.storage = new PrefsAuthStorage(context);

        final Scheduler saveScheduler = io.reactivex.schedulers.Schedulers.newThread();

        // Each subject gets its loaded value before it is subscribed. As a BehaviorSubject it
        // replays that value, so the loaded data is written back to storage once at startup, and
        // getValue is never empty afterwards.
        userSubject.onNext(new UserHolder(storage.loadUser()));
        userSubject.observeOn(saveScheduler).subscribe(userHolder -> {
            storage.saveUser(userHolder != null ? userHolder.user : null);
        });

        tokensSubject.onNext(storage.loadTokens());
        tokensSubject.observeOn(saveScheduler).subscribe(TokensConsumer.create(storage));

        userDataSubject.onNext(storage.loadUserData());
        userDataSubject.observeOn(saveScheduler).subscribe(UserDataConsumer.create(storage));
    }

    @Override
    public boolean isAuthorized() {
        AuthToken token = tokensSubject.getValue().get(AuthToken.TokenType.AUTH);
        if (token == null || TextUtils.isEmpty(token.value)) {
            return false;
        }
        return true;
    }

    @Override
    public <T extends User> T getUser(Class<T> userClass) {
        final User user = userSubject.getValue().user;
        T casted = null;
        if (user != null) {
            try {
                casted = userClass.cast(user);
            } catch (ClassCastException e) {
                // do nothing
            }
        }
        return casted;
    }

    @Override
    public void setUser(User user) {
        userSubject.onNext(new UserHolder(user));
    }

    @Override
    public String getUserData(String key) {
        return userDataSubject.getValue().get(key);
    }

    public void setUserData(String key, String value) {
        // Copies the current map before changing it, so the snapshot already handed to the save
        // subscriber is not altered while it is being written.
        Map<String, String> map = new HashMap<>(userDataSubject.getValue());
        map.put(key, value);
        userDataSubject.onNext(map);
    }

    @Override
    public void putUserData(Map<String, String> map) {
        Map<String, String> current = new HashMap<>(userDataSubject.getValue());
        // A null map re-emits an unchanged copy. A null value stays in memory as null, and on save
        // it removes that key from storage.
        if (map != null) {
            current.putAll(map);
        }

        userDataSubject.onNext(current);
    }

    @Override
    public AuthToken getToken(AuthToken.TokenType tokenType) {
        return tokensSubject.getValue().get(tokenType);
    }

    @Override
    public void setToken(AuthToken.TokenType tokenType, AuthToken token) {
        Map<AuthToken.TokenType, AuthToken> map = tokensSubject.getValue();
        // Storing null for a type makes saveTokens remove that type's keys on the next write.
        map.put(tokenType, token);
        tokensSubject.onNext(map);
    }

    @Override
    public String getAuthToken() throws UnathorizedException {
        if (isLoggedOut()) {
            throw new UnathorizedException(0, "Already logged out");
        }

        AuthToken token = getToken(AuthToken.TokenType.AUTH);
        if (token == null || TextUtils.isEmpty(token.value)) {
            return null;
        } else {
            // For example, an expireTime of 1000 with the current time at 2000 clears the AUTH
            // entry and returns null. A token with expireTime 0 is returned as is.
            if (token.isExpired()) {
                setToken(AuthToken.TokenType.AUTH, null);
            } else {
                return token.value;
            }

            return null;
        }
    }

    @Override
    public String refreshAuthToken() throws UnathorizedException, UpdateRequiredException, ApiException, UserAgreementRequiredException {
        if (AppComponent.getInstance().getAuthSession().isLoggedOut()) {
            throw new UnathorizedException(0, "Already logged out");
        }

        AuthToken token = getToken(AuthToken.TokenType.REFRESH);
        if (token == null || TextUtils.isEmpty(token.value)) {
            throw new UnathorizedException(0, "No refresh-token");
        } else {
            if (token.isExpired()) {
                setToken(AuthToken.TokenType.REFRESH, null);
                throw new UnathorizedException(0, "Refresh-token expired: expireTime=" + token.expireTime);
            } else {
                try {
                    final RefreshTokenRequest request = new RefreshTokenRequest(token.value, AppUtils.getDeviceId());
                    final Response<Void> response = requestRefresh(request);

                    // The new auth token and its expiry come from the X-AUTH-TOKEN and
                    // X-AUTH-TOKEN-EXPIRE response headers. An empty value throws an ApiException
                    // with an IOException cause, which the catch below rethrows unchanged.
                    token = new AuthToken(AuthToken.TokenType.AUTH, response.headers());
                    if (TextUtils.isEmpty(token.value)) {
                        throw new ApiException(new IOException("No auth token in headers"));
                    } else {
                        setToken(AuthToken.TokenType.AUTH, token);
                        return token.value;
                    }
                } catch (ApiException e) {
                    final Throwable cause = e.getCause();
                    // An UnathorizedException cause clears the refresh token and is rethrown
                    // unwrapped. An HTTP 404 becomes an UnathorizedException with code 404 but
                    // keeps the refresh token. Anything else propagates as the original
                    // ApiException.
                    if (cause instanceof UnathorizedException) {
                        setToken(AuthToken.TokenType.REFRESH, null);
                        throw (UnathorizedException) cause;
                    } else if (cause instanceof HttpException && ((HttpException) cause).code() == 404) {
                        throw new UnathorizedException(404, "Refresh token not found");
                    }

                    throw e;
                }
            }
        }
    }

    @Override
    public void logout(boolean sendAnalytics) {
        if (sendAnalytics) {
            Analytics.trackEvent("Other actions", "Log out", "Log out data");
            Analytics.setUserId(null);
        }

        // sendAnalytics is passed as the logged-out value to setLoggedOut, which this class leaves
        // to subclasses. Both tokens and the user are then cleared, and the save subscribers
        // remove them from storage.
        setLoggedOut(sendAnalytics);
        setToken(AuthToken.TokenType.AUTH, null);
        setToken(AuthToken.TokenType.REFRESH, null);
        setUser(null);
    }

    @Override
    public synchronized boolean isLoggedOut() {
        return loggedOut;
    }

    @Override
    public synchronized void resetLoggedOut() {
        loggedOut = false;
    }

    @Override
    public synchronized void forceLogout(Context context, boolean clearAppData, boolean fromOneToOthers) {
        if (context == null || loggedOut) {
            return;
        }

        AppComponent.getInstance().getAuthSession().logout(fromOneToOthers);
        Analytics.setUserId(null);

        // The loggedOut flag is set only for an Activity context, which is then sent to the main
        // activity. Any other context clears the session but leaves the flag false, so a later
        // call logs out again.
        if (context instanceof Activity) {
            loggedOut = true;
            ActivityUtils.startMainActivity((Activity) context);
        }
    }

    /**
     * Performs the network call for refreshAuthToken; the headers of the returned response must
     * carry the new auth token.
     */
    public abstract Response<Void> requestRefresh(RefreshTokenRequest request) throws UpdateRequiredException, UnathorizedException, ApiException, UserAgreementRequiredException;

    private static class UserHolder {
        private final User user;

        private UserHolder(User user) {
            this.user = user;
        }
    }
}

/*
 * Declares the accessors through which the rest of the app reads shared objects: Android context
 * services, preferences, HTTP clients, the database, analytics, auth state and build metadata,
 * many of which AppModule provides. Abstract methods are the bindings an implementation must
 * supply. Each default method only forwards to one abstract accessor, so both names return the
 * same object. getAuthToken is the only accessor with its own logic: it turns an auth failure into
 * null.
 */
package com.welvator.common.di;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.welvator.common.api.ApiErrorHandler;
import com.welvator.common.api.AppApi;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.db.AppDatabase;
import com.welvator.common.logging.Logger;
import com.welvator.common.model.api.User;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.utils.AgreementManager;
import com.welvator.common.utils.Localization;
import com.welvator.common.utils.SearchHistory;
import com.welvator.common.utils.http.AuthInterceptor;
import com.welvator.common.utils.http.ConnectivityObserver;

import okhttp3.OkHttpClient;

/**
 * Accessors are matched to bindings by return type; the names that the generated component
 * implements are the abstract ones, the older names delegate to them.
 */
public interface AppComponent {
    Context getContext();
    Resources getResources();

    SharedPreferences getSharedPreferences();
    Localization getLocalization();

    String getApiUrl();
    Uri getWebUri();

    /**
     * AppModule has a separate provider for each OkHttpClient accessor: provideHttpClient returns
     * the plain HttpClientFactory client, and provideSslHttpClient returns the client that comes
     * back from PinnedHttpClient, built using two SSL resource flags.
     */
    OkHttpClient getHttpClient();
    OkHttpClient getSslHttpClient();

    AppDatabase getAppDatabase();
    default AppDatabase getDatabase() { return getAppDatabase(); }

    /**
     * May be null, because AppModule.provideTracker returns null when its config resource id is 0
     * and ProvideTrackerFactory passes that result on without a null check.
     */
    Tracker getTracker();

    InputMethodManager getInputMethodManager();

    SearchHistory getSearchHistory();

    ConnectivityObserver getConnectivityObserver();
    default ConnectivityObserver getFileCache() { return getConnectivityObserver(); }
    AuthInterceptor getAuthInterceptor();
    default AuthInterceptor getApiClient() { return getAuthInterceptor(); }
    AgreementManager getAgreementManager();
    default AgreementManager getPreferenceStore() { return getAgreementManager(); }
    ApiErrorHandler getApiErrorHandler();
    default ApiErrorHandler getRestApi() { return getApiErrorHandler(); }
    AppApi getAppApi();
    default AppApi getSearchApi() { return getAppApi(); }

    /**
     * Returns the session's token, or null when getAuthToken throws UnathorizedException, so
     * callers test for null instead of catching the exception.
     */
    default String getAuthToken() {
        try {
            return getAuthSession().getAuthToken();
        } catch (UnathorizedException e) {
            return null;
        }
    }

    String getPackageName();
    String getVersionName();
    default String getAppVersion() { return getVersionName(); }
    int getVersionCode();
    boolean getDebugFlag();
    default boolean isDebugBuild() { return getDebugFlag(); }

    Logger getLogger();
    default Logger getNotificationComponent() { return getLogger(); }

    Gson getGson();

    Class<? extends Activity> getStartActivity();
    default Class<? extends Activity> getActivityClass() { return getStartActivity(); }
    Class<?> getServiceClass();
    default Class<?> getDefaultClass() { return getServiceClass(); }

    AuthSession getAuthSession();
    default AuthSession getAppConfig() { return getAuthSession(); }
    User.Type getUserType();
}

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
import com.welvator.common.utils.AgreementManager;
import com.welvator.common.utils.Localization;
import com.welvator.common.utils.SearchHistory;
import com.welvator.common.utils.http.AuthInterceptor;
import com.welvator.common.utils.http.ConnectivityObserver;

import okhttp3.OkHttpClient;

/**
 * Accessors are matched to bindings by return type, not by name; for example getFileCache()
 * returns the ConnectivityObserver built by AppModule.provideFileCache.
 */
public interface AppComponent {
    Context getContext();
    Resources getResources();

    SharedPreferences getSharedPreferences();
    Localization getLocalization();

    String getApiUrl();
    Uri getWebUri();

    OkHttpClient getHttpClient();
    OkHttpClient getSslHttpClient();

    AppDatabase getDatabase();

    /**
     * Can return null when the tracking id is 0, because provideTracker returns null then and its
     * factory passes that through unchecked.
     */
    Tracker getTracker();

    InputMethodManager getInputMethodManager();

    SearchHistory getSearchHistory();

    ConnectivityObserver getFileCache();
    AuthInterceptor getApiClient();
    AgreementManager getPreferenceStore();
    ApiErrorHandler getRestApi();
    AppApi getSearchApi();

    String getAuthToken();

    String getAppVersion();
    int getVersionCode();
    boolean isDebugBuild();

    Logger getNotificationComponent();

    Gson getGson();

    Class<? extends Activity> getActivityClass();
    Class<?> getDefaultClass();

    AuthSession getAppConfig();
    User.Type getUserType();
}

/*
 * Holds the Application and builds app-wide objects from it. Most methods take a Context, which
 * provideContext supplies as that same Application, and read resources, system services or library
 * singletons from it; the HTTP, database and analytics methods configure library clients. The
 * Provide*Factory classes call these methods and reject null results, except for the tracker,
 * whose null result passes through. No method stores its result in a field, so whether objects are
 * shared depends on how the factories are used.
 */
package com.welvator.common.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.welvator.common.AppResources;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.db.AppDatabase;
import com.welvator.common.utils.Localization;
import com.welvator.common.utils.SearchHistory;
import com.welvator.common.utils.http.AuthInterceptor;
import com.welvator.common.utils.http.ConnectivityObserver;
import com.welvator.common.utils.http.HttpClientFactory;
import com.welvator.common.utils.http.PinnedHttpClient;

import okhttp3.OkHttpClient;

public class AppModule {
    /**
     * The only Context source; provideTracker also uses it directly rather than taking a Context
     * parameter.
     */
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    public Context provideContext() {
        return application;
    }

    public Resources provideResources(Context context) {
        return context.getResources();
    }

    public SharedPreferences provideSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Localization provideLocalization(Context context) {
        return Localization.getInstance(context);
    }

    public String provideApiUrl(Context context) {
        return context.getString(AppResources.StringRes.api_url);
    }

    public Uri provideWebUri(Context context) {
        String host = context.getString(AppResources.StringRes.web_url_host);
        String port = context.getString(AppResources.StringRes.web_url_port);
        // TextUtils.isEmpty treats null and "" alike, so a blank port leaves the bare host with no
        // trailing colon; for example, host "web" with port "8080" gives the authority "web:8080".
        if (!TextUtils.isEmpty(port)) {
            host += ":" + port;
        }
        // encodedAuthority takes host:port as already encoded, so the colon and any characters
        // from the resources are not escaped.
        return new Uri.Builder()
                .scheme(context.getString(AppResources.StringRes.web_url_scheme))
                .encodedAuthority(host)
                .build();
    }

    public OkHttpClient provideSslHttpClient(Context context) {
        // Starts from the same base client as provideHttpClient. The method returns
        // PinnedHttpClient's getClient() result, not this base client.
        OkHttpClient client = HttpClientFactory.create();
        boolean useLocalCa = context.getResources().getBoolean(AppResources.BoolRes.ssl_use_local_ca);
        boolean ignoreHostname = context.getResources().getBoolean(AppResources.BoolRes.ssl_ignore_hostname);
        PinnedHttpClient pinProvider = new PinnedHttpClient(
                context,
                client,
                useLocalCa,
                ignoreHostname);
        return pinProvider.getClient();
    }

    public OkHttpClient provideHttpClient() {
        return HttpClientFactory.create();
    }

    public AppDatabase provideDatabase(Context context) {
        // Opens a Room database named "db". fallbackToDestructiveMigration makes Room drop and
        // recreate the tables when the schema version changes without a migration, which discards
        // stored rows. Each call builds a new database object.
        return (AppDatabase) android.arch.persistence.room.Room.databaseBuilder(context,
                        AppDatabase.class, "db")
                .fallbackToDestructiveMigration()
                .build();
    }

    public Tracker provideTracker(int configResId) {
        // A resource id of 0 means there is no analytics config, so no tracker is created and null
        // is returned.
        if (configResId != 0) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
            Tracker tracker = analytics.newTracker(configResId);
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(false);
            // The period is in seconds and is set on the shared GoogleAnalytics instance, so it
            // applies to all of that instance's trackers, not only this one.
            analytics.setLocalDispatchPeriod(120);
            return tracker;
        }
        return null;
    }

    public InputMethodManager provideInputMethodManager(Context context) {
        // The cast is needed because getSystemService returns Object.
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public SearchHistory provideSearchHistory() {
        // A new SearchHistory is created on each call; to share state, a caller must keep one
        // instance.
        return new SearchHistory();
    }

    public ConnectivityObserver provideConnectivityObserver(Context context) {
        return new ConnectivityObserver(context);
    }

    public AuthInterceptor provideAuthInterceptor(AuthSession authSession) {
        // Wraps whatever AuthSession the caller passes, which is the one that
        // ProvideAuthInterceptorFactory's provider yields.
        return new AuthInterceptor(authSession);
    }
}

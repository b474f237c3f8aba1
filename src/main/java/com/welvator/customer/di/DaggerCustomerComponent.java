/*
 * Implements CustomerComponent by holding one caching provider per binding and answering each
 * getter from it. A Builder must be given a CustomerModule before build(). The constructor then
 * runs initialize once, pairing every factory with that module and wrapping it in DoubleCheck. As
 * a result, each binding is created lazily on its first get(), and the same instance is returned
 * afterwards. Context-dependent factories share commonModule, and the tracker and auth interceptor
 * receive other cached providers, so those providers must be assigned before their dependents.
 * Only getContext skips the cache and asks the module directly on each call.
 */
package com.welvator.customer.di;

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
import com.welvator.common.di.ProvideAuthInterceptorFactory;
import com.welvator.common.di.ProvideApiUrlFactory;
import com.welvator.common.di.ProvideContextFactory;
import com.welvator.common.di.ProvideDatabaseFactory;
import com.welvator.common.di.ProvideConnectivityObserverFactory;
import com.welvator.common.di.ProvideHttpClientFactory;
import com.welvator.common.di.ProvideInputMethodManagerFactory;
import com.welvator.common.di.ProvideLocalizationFactory;
import com.welvator.common.di.ProvideResourcesFactory;
import com.welvator.common.di.ProvideSearchHistoryFactory;
import com.welvator.common.di.ProvideSharedPreferencesFactory;
import com.welvator.common.di.ProvideSslHttpClientFactory;
import com.welvator.common.di.ProvideTrackerFactory;
import com.welvator.common.di.ProvideWebUriFactory;
import com.welvator.common.logging.Logger;
import com.welvator.common.model.api.User;
import com.welvator.common.utils.AgreementManager;
import com.welvator.common.utils.Localization;
import com.welvator.common.utils.SearchHistory;
import com.welvator.common.utils.http.AuthInterceptor;
import com.welvator.common.utils.http.ConnectivityObserver;
import com.welvator.customer.db.CustomerDatabase;
import com.welvator.customer.profile.CustomerRepository;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * <p>Implementation of {@link
 * com.welvator.customer.di.CustomerComponent}.
 */
public final class DaggerCustomerComponent implements CustomerComponent {
  /**
   * Used only by getContext; every other binding reaches the module through its own factory.
   */
  private CustomerModule module;

  /**
   * A Provider<Context> built over the module and passed to the factories that take a Context. It
   * is not wrapped in DoubleCheck, so each get() on it asks the module again.
   */
  private ProvideContextFactory commonModule;

  /**
   * Each Provider field from here on is assigned once in initialize and holds a DoubleCheck
   * wrapper, so its first get() builds the value and later calls return that same instance.
   */
  private Provider<Resources> provideResourcesProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<Localization> provideLocalizationProvider;

  private Provider<String> provideApiUrlProvider;

  private Provider<Uri> provideWebUriProvider;

  private Provider<OkHttpClient> provideSslHttpClientProvider;

  private Provider<OkHttpClient> provideHttpClientProvider;

  private Provider<Logger> provideLoggerProvider;

  private Provider<AppDatabase> provideDatabaseProvider;

  /**
   * Read only by ProvideTrackerFactory, which receives this cached provider instead of the raw
   * module value; no getter exposes it.
   */
  private Provider<Integer> provideTrackerConfigProvider;

  private Provider<Tracker> provideTrackerProvider;

  private Provider<InputMethodManager> provideInputMethodManagerProvider;

  private Provider<SearchHistory> provideSearchHistoryProvider;

  private Provider<ConnectivityObserver> provideConnectivityObserverProvider;

  private Provider<AuthSession> provideAuthSessionProvider;

  private Provider<AuthInterceptor> provideAuthInterceptorProvider;

  private Provider<String> providePackageNameProvider;

  private Provider<String> provideVersionNameProvider;

  private Provider<Integer> provideVersionCodeProvider;

  /**
   * Backs getDebugFlag and holds the boxed result of CustomerModule.provideDebugFlag.
   */
  private Provider<Boolean> provideFlagProvider;

  private Provider<User.Type> provideUserTypeProvider;

  private Provider<Class<?>> provideServiceClassProvider;

  private Provider<ApiErrorHandler> provideApiErrorHandlerProvider;

  private Provider<AppApi> provideAppApiProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<AgreementManager> provideAgreementManagerProvider;

  private Provider<Class<? extends Activity>> provideStartActivityProvider;

  private Provider<CustomerDatabase> provideCustomerDatabaseProvider;

  private Provider<CustomerRepository> provideCustomerRepositoryProvider;

  /**
   * Private so that instances come only from Builder.build, which has already checked that a
   * module is set.
   */
  private DaggerCustomerComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Each builder produces components with their own caches, so two built components hold two
   * separate sets of singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Runs once from the constructor, before any getter can be called. A provider passed into
   * another factory must be assigned earlier in this method; moving a dependent above its
   * dependency would hand that factory a null provider.
   */
  private void initialize(final Builder builder) {
    this.module = builder.module;

    // Built first because most Context-dependent factories below receive it.
    this.commonModule = ProvideContextFactory.create(builder.module);
    this.provideResourcesProvider =
        DoubleCheck.provider(
            ProvideResourcesFactory.create(builder.module, this.commonModule));
    this.provideSharedPreferencesProvider =
        DoubleCheck.provider(
            ProvideSharedPreferencesFactory.create(
                builder.module, this.commonModule));
    this.provideLocalizationProvider =
        DoubleCheck.provider(
            ProvideLocalizationFactory.create(builder.module, this.commonModule));
    this.provideApiUrlProvider =
        DoubleCheck.provider(ProvideApiUrlFactory.create(builder.module, this.commonModule));
    this.provideWebUriProvider =
        DoubleCheck.provider(ProvideWebUriFactory.create(builder.module, this.commonModule));
    this.provideSslHttpClientProvider =
        DoubleCheck.provider(ProvideSslHttpClientFactory.create(builder.module, this.commonModule));
    this.provideHttpClientProvider =
        DoubleCheck.provider(ProvideHttpClientFactory.create(builder.module));
    // This logger factory lives in this package and calls CustomerModule.provideLogger.
    this.provideLoggerProvider =
            DoubleCheck.provider(ProvideLoggerFactory.create(builder.module));
    this.provideDatabaseProvider =
            DoubleCheck.provider(ProvideDatabaseFactory.create(builder.module, this.commonModule));
    // Assigned before provideTrackerProvider, which receives it on the next statement.
    this.provideTrackerConfigProvider =
            DoubleCheck.provider(ProvideTrackerConfigFactory.create(builder.module));
    this.provideTrackerProvider =
            DoubleCheck.provider(
                    ProvideTrackerFactory.create(builder.module, this.provideTrackerConfigProvider));
    this.provideInputMethodManagerProvider =
        DoubleCheck.provider(
            ProvideInputMethodManagerFactory.create(builder.module, this.commonModule));
    this.provideSearchHistoryProvider =
        DoubleCheck.provider(ProvideSearchHistoryFactory.create(builder.module));
    this.provideConnectivityObserverProvider =
        DoubleCheck.provider(ProvideConnectivityObserverFactory.create(builder.module, this.commonModule));
    this.provideAuthSessionProvider =
        DoubleCheck.provider(ProvideAuthSessionFactory.create(builder.module, this.commonModule));
    // Must follow provideAuthSessionProvider, which it receives. The interceptor and
    // getAuthSession then share one cached AuthSession.
    this.provideAuthInterceptorProvider =
        DoubleCheck.provider(
            ProvideAuthInterceptorFactory.create(builder.module, this.provideAuthSessionProvider));
    this.providePackageNameProvider =
        DoubleCheck.provider(ProvidePackageNameFactory.create(builder.module));
    this.provideVersionNameProvider =
        DoubleCheck.provider(ProvideVersionNameFactory.create(builder.module));
    this.provideVersionCodeProvider =
        DoubleCheck.provider(ProvideVersionCodeFactory.create(builder.module));
    this.provideFlagProvider = DoubleCheck.provider(ProvideFlagFactory.create(builder.module));
    this.provideUserTypeProvider =
        DoubleCheck.provider(ProvideUserTypeFactory.create(builder.module));
    this.provideServiceClassProvider =
        DoubleCheck.provider(ProvideServiceClassFactory.create(builder.module));
    this.provideApiErrorHandlerProvider =
        DoubleCheck.provider(ProvideApiErrorHandlerFactory.create(builder.module));
    this.provideAppApiProvider =
        DoubleCheck.provider(ProvideAppApiFactory.create(builder.module));
    this.provideGsonProvider =
            DoubleCheck.provider(ProvideGsonFactory.create(builder.module));
    this.provideAgreementManagerProvider =
            DoubleCheck.provider(ProvideAgreementManagerFactory.create(builder.module));
    this.provideStartActivityProvider =
            DoubleCheck.provider(ProvideStartActivityFactory.create(builder.module));
    // Uses the same Context provider as the common bindings; the Room builder runs on the first
    // getCustomerDatabase call, not during initialize.
    this.provideCustomerDatabaseProvider =
            DoubleCheck.provider(ProvideCustomerDatabaseFactory.create(builder.module, this.commonModule));
    // Takes only the module, because the repository is built with no arguments.
    this.provideCustomerRepositoryProvider =
            DoubleCheck.provider(ProvideCustomerRepositoryFactory.create(builder.module));
  }

  @Override
  public Context getContext() {
    // Not cached: each call goes through ProvideContextFactory's static proxy to the module,
    // bypassing commonModule.
    return ProvideContextFactory.proxyProvideContext(module);
  }

  @Override
  public Resources getResources() {
    return provideResourcesProvider.get();
  }

  @Override
  public SharedPreferences getSharedPreferences() {
    return provideSharedPreferencesProvider.get();
  }

  @Override
  public Localization getLocalization() {
    return provideLocalizationProvider.get();
  }

  @Override
  public String getApiUrl() {
    return provideApiUrlProvider.get();
  }

  @Override
  public Uri getWebUri() {
    return provideWebUriProvider.get();
  }

  @Override
  public OkHttpClient getSslHttpClient() {
    return provideSslHttpClientProvider.get();
  }

  @Override
  public OkHttpClient getHttpClient() {
    return provideHttpClientProvider.get();
  }

  @Override
  public Logger getLogger() {
    return provideLoggerProvider.get();
  }

  @Override
  public AppDatabase getAppDatabase() {
    return provideDatabaseProvider.get();
  }

  @Override
  public Tracker getTracker() {
    return provideTrackerProvider.get();
  }

  @Override
  public InputMethodManager getInputMethodManager() {
    return provideInputMethodManagerProvider.get();
  }

  @Override
  public SearchHistory getSearchHistory() {
    return provideSearchHistoryProvider.get();
  }

  @Override
  public ConnectivityObserver getConnectivityObserver() {
    // Backed by ProvideConnectivityObserverFactory, which is the source of the ConnectivityObserver.
    return provideConnectivityObserverProvider.get();
  }

  @Override
  public AuthInterceptor getAuthInterceptor() {
    return provideAuthInterceptorProvider.get();
  }

  @Override
  public String getPackageName() {
    return providePackageNameProvider.get();
  }

  @Override
  public String getVersionName() {
    return provideVersionNameProvider.get();
  }

  @Override
  public int getVersionCode() {
    // Unboxes the cached Integer. It cannot be null, because ProvideVersionCodeFactory boxes the
    // module's primitive int.
    return provideVersionCodeProvider.get();
  }

  @Override
  public boolean getDebugFlag() {
    // Unboxes the cached Boolean, which ProvideFlagFactory boxes from the module's primitive, so
    // no null can reach this line.
    return provideFlagProvider.get();
  }

  @Override
  public User.Type getUserType() {
    return provideUserTypeProvider.get();
  }

  @Override
  public Class<?> getServiceClass() {
    return provideServiceClassProvider.get();
  }

  @Override
  public ApiErrorHandler getApiErrorHandler() {
    return provideApiErrorHandlerProvider.get();
  }

  @Override
  public AppApi getAppApi() {
    return provideAppApiProvider.get();
  }

  @Override
  public AuthSession getAuthSession() {
    return provideAuthSessionProvider.get();
  }

  @Override
  public Gson getGson() {
    return provideGsonProvider.get();
  }

  @Override
  public AgreementManager getAgreementManager() {
    return provideAgreementManagerProvider.get();
  }

  @Override
  public Class<? extends Activity> getStartActivity() {
    return provideStartActivityProvider.get();
  }

  @Override
  public CustomerDatabase getCustomerDatabase() {
    return provideCustomerDatabaseProvider.get();
  }

  @Override
  public CustomerRepository getCustomerRepository() {
    return provideCustomerRepositoryProvider.get();
  }

  /**
   * Collects the single required CustomerModule; it is the only dependency the builder accepts.
   */
  public static final class Builder {
    private CustomerModule module;

    private Builder() {}

    /**
     * Fails fast with an IllegalStateException naming CustomerModule when module() was never
     * called. Each successful call returns a new component with fresh caches.
     */
    public CustomerComponent build() {
      if (module == null) {
        throw new IllegalStateException(CustomerModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerCustomerComponent(this);
    }

    public Builder module(CustomerModule module) {
      // Rejects null at once with a NullPointerException, so build() sees null only when module()
      // was skipped. Calling this twice keeps the last module.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}

/*
 * Connects AppModule.provideConnectivityObserver to the Factory interface. get() delegates to
 * provideInstance, which resolves the Context and calls the static proxy, and the proxy invokes
 * the module method and checks its result. Code that already holds an AppModule and a Context can
 * call the proxy directly and skip the provider.
 */
package com.welvator.common.di;

import android.content.Context;

import com.welvator.common.utils.http.ConnectivityObserver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the ConnectivityObserver from provideConnectivityObserver; each get() builds a new one from the
 * context the provider supplies.
 */
@SuppressWarnings("unchecked")
public final class ProvideConnectivityObserverFactory implements Factory<ConnectivityObserver> {
  private final AppModule module;

  /**
   * Queried on each get(), so the observer gets the provider's current Context rather than one
   * fixed at construction.
   */
  private final Provider<Context> contextProvider;

  public ProvideConnectivityObserverFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityObserver get() {
    return provideInstance(module, contextProvider);
  }

  public static ConnectivityObserver provideInstance(
      AppModule module, Provider<Context> contextProvider) {
    return proxyProvideFileCache(module, contextProvider.get());
  }

  public static ProvideConnectivityObserverFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new ProvideConnectivityObserverFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideConnectivityObserver(Context)} */
  public static ConnectivityObserver proxyProvideFileCache(AppModule instance, Context context) {
    // provideConnectivityObserver builds with new, so this check cannot trip unless that module
    // method changes.
    return Preconditions.checkNotNull(
        instance.provideConnectivityObserver(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

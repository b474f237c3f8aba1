/*
 * Supplies the OkHttpClient configured by AppModule.provideSslHttpClient, reading the Context from
 * contextProvider on each get(). That Context's resources set the two SSL flags passed to
 * PinnedHttpClient, so the client depends on the resource values at call time. This factory and
 * ProvideHttpClientFactory produce the same type, so which one serves a given caller is decided
 * outside both.
 */
package com.welvator.common.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings("unchecked")
public final class ProvideSslHttpClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ProvideSslHttpClientFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, contextProvider);
  }

  public static OkHttpClient provideInstance(AppModule module, Provider<Context> contextProvider) {
    return proxyProvideSslHttpClient(module, contextProvider.get());
  }

  public static ProvideSslHttpClientFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new ProvideSslHttpClientFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideSslHttpClient(Context)} */
  public static OkHttpClient proxyProvideSslHttpClient(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideSslHttpClient(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Supplies the plain OkHttpClient from AppModule.provideHttpClient, which needs no input beyond
 * the module. get() reaches the module through provideInstance and the proxy. If
 * HttpClientFactory.create() returns null, the call ends in a NullPointerException that carries
 * the message below.
 */
package com.welvator.common.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

@SuppressWarnings("unchecked")
public final class ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  public ProvideHttpClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module);
  }

  public static OkHttpClient provideInstance(AppModule module) {
    return proxyProvideHttpClient(module);
  }

  public static ProvideHttpClientFactory create(AppModule module) {
    return new ProvideHttpClientFactory(module);
  }

  /** Proxies {@link AppModule#provideHttpClient()} */
  public static OkHttpClient proxyProvideHttpClient(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideHttpClient(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

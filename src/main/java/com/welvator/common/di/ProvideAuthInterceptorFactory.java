/*
 * Supplies an AuthInterceptor by passing the AuthSession from configProvider to
 * AppModule.provideAuthInterceptor. The session is fetched when get() runs, not when the factory
 * is created, and each get() builds a new interceptor.
 */
package com.welvator.common.di;

import com.welvator.common.auth.AuthSession;
import com.welvator.common.utils.http.AuthInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ProvideAuthInterceptorFactory implements Factory<AuthInterceptor> {
  private final AppModule module;

  /**
   * Read once per get(); the session it returns is the one the new interceptor wraps.
   */
  private final Provider<AuthSession> configProvider;

  public ProvideAuthInterceptorFactory(AppModule module, Provider<AuthSession> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public AuthInterceptor get() {
    return provideInstance(module, configProvider);
  }

  public static AuthInterceptor provideInstance(
      AppModule module, Provider<AuthSession> configProvider) {
    return proxyProvideApiClient(module, configProvider.get());
  }

  public static ProvideAuthInterceptorFactory create(
      AppModule module, Provider<AuthSession> configProvider) {
    return new ProvideAuthInterceptorFactory(module, configProvider);
  }

  /** Proxies {@link AppModule#provideAuthInterceptor(AuthSession)} */
  public static AuthInterceptor proxyProvideApiClient(AppModule instance, AuthSession config) {
    // provideAuthInterceptor builds its result with new, so this null check can only trip if that
    // method changes.
    return Preconditions.checkNotNull(
        instance.provideAuthInterceptor(config),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Turns CustomerModule.provideAuthSession into a Factory<AuthSession> that needs a Context. Each
 * get() first pulls a Context from contextProvider, then calls the module, which builds a new
 * CustomerSessionManager. The component caches the result, so its getter and the auth interceptor
 * share one session.
 */
package com.welvator.customer.di;

import android.content.Context;

import com.welvator.common.auth.AuthSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideAuthSessionFactory implements Factory<AuthSession> {
  private final CustomerModule module;
  private final Provider<Context> contextProvider;

  public ProvideAuthSessionFactory(CustomerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthSession get() {
    return provideInstance(module, contextProvider);
  }

  public static AuthSession provideInstance(CustomerModule module, Provider<Context> contextProvider) {
    // The Context is fetched on every call and never stored here, so each build sees the
    // provider's current value.
    return proxyProvideLocalStorage(module, contextProvider.get());
  }

  public static ProvideAuthSessionFactory create(CustomerModule module, Provider<Context> contextProvider) {
    return new ProvideAuthSessionFactory(module, contextProvider);
  }

  /** Proxies {@link CustomerModule#provideAuthSession(Context)}. */
  public static AuthSession proxyProvideLocalStorage(CustomerModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideAuthSession(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

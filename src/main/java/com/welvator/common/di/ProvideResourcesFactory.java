/*
 * Supplies Resources by calling AppModule.provideResources, which returns the getResources() of
 * the Context from contextProvider. The Context is fetched at each get(), so a provider that
 * yields a different Context also yields that Context's resources. get(), provideInstance and the
 * proxy form one chain, and only the proxy calls the module.
 */
package com.welvator.common.di;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ProvideResourcesFactory implements Factory<Resources> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ProvideResourcesFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Resources get() {
    return provideInstance(module, contextProvider);
  }

  public static Resources provideInstance(AppModule module, Provider<Context> contextProvider) {
    return proxyProvideResources(module, contextProvider.get());
  }

  public static ProvideResourcesFactory create(AppModule module, Provider<Context> contextProvider) {
    return new ProvideResourcesFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideResources(Context)} */
  public static Resources proxyProvideResources(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideResources(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}

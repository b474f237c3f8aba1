/*
 * Supplies Localization through AppModule.provideLocalization, which calls
 * Localization.getInstance with the Context read from contextProvider on each get(). Whether
 * repeated calls share one object is decided by getInstance, not by this factory, which keeps no
 * state beyond the module and provider. A null from getInstance surfaces here as a
 * NullPointerException.
 */
package com.welvator.common.di;

import android.content.Context;

import com.welvator.common.utils.Localization;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ProvideLocalizationFactory implements Factory<Localization> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ProvideLocalizationFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Localization get() {
    return provideInstance(module, contextProvider);
  }

  public static Localization provideInstance(AppModule module, Provider<Context> contextProvider) {
    return proxyProvideLocalization(module, contextProvider.get());
  }

  public static ProvideLocalizationFactory create(AppModule module, Provider<Context> contextProvider) {
    return new ProvideLocalizationFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideLocalization(Context)} */
  public static Localization proxyProvideLocalization(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideLocalization(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

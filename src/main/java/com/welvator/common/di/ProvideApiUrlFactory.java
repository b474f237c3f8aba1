/*
 * Supplies the API URL string by calling AppModule.provideApiUrl with a Context that
 * contextProvider returns on each get(). The static provideInstance and proxy methods run the same
 * lookup without a factory object. The proxy turns a null result into a NullPointerException that
 * carries the given message.
 */
package com.welvator.common.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ProvideApiUrlFactory implements Factory<String> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ProvideApiUrlFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    return provideInstance(module, contextProvider);
  }

  public static String provideInstance(AppModule module, Provider<Context> contextProvider) {
    return proxyProvideApiUrl(module, contextProvider.get());
  }

  public static ProvideApiUrlFactory create(AppModule module, Provider<Context> contextProvider) {
    return new ProvideApiUrlFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideApiUrl(Context)} */
  public static String proxyProvideApiUrl(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideApiUrl(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Adapts CustomerModule.provideGson to a Factory<Gson>. Each get() forwards through
 * provideInstance and proxyProvideGson, and the module creates a new Gson from the shared builder
 * every time, so the component caches the first one.
 */
package com.welvator.customer.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideGsonFactory implements Factory<Gson> {
  private final CustomerModule module;

  public ProvideGsonFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideInstance(module);
  }

  public static Gson provideInstance(CustomerModule module) {
    return proxyProvideGson(module);
  }

  public static ProvideGsonFactory create(CustomerModule module) {
    return new ProvideGsonFactory(module);
  }

  /** Proxies {@link CustomerModule#provideGson()}. */
  public static Gson proxyProvideGson(CustomerModule instance) {
    // A null from the module becomes a NullPointerException.
    return Preconditions.checkNotNull(
        instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

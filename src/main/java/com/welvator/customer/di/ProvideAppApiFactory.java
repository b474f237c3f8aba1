/*
 * Exposes CustomerModule.provideAppApi as a Factory<AppApi>. Each get() runs provideInstance and
 * proxyProvideApiService, which call the module afresh; the component's DoubleCheck wrapper limits
 * this to one CustomerApiClient.
 */
package com.welvator.customer.di;

import com.welvator.common.api.AppApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideAppApiFactory implements Factory<AppApi> {
  private final CustomerModule module;

  public ProvideAppApiFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public AppApi get() {
    return provideInstance(module);
  }

  public static AppApi provideInstance(CustomerModule module) {
    return proxyProvideApiService(module);
  }

  /**
   * Called by the component; it builds the same object as the public constructor.
   */
  public static ProvideAppApiFactory create(CustomerModule module) {
    return new ProvideAppApiFactory(module);
  }

  /** Proxies {@link CustomerModule#provideAppApi()}. */
  public static AppApi proxyProvideApiService(CustomerModule instance) {
    return Preconditions.checkNotNull(
        instance.provideAppApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

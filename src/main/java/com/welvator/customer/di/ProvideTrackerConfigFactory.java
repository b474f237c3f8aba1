/*
 * Adapts CustomerModule.provideTrackerConfig to a Factory<Integer>. get() forwards through
 * provideInstance and proxyProvideTrackerConfig and boxes the resource id, which the component
 * passes to ProvideTrackerFactory.
 */
package com.welvator.customer.di;

import dagger.internal.Factory;

public final class ProvideTrackerConfigFactory implements Factory<Integer> {
  private final CustomerModule module;

  public ProvideTrackerConfigFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public Integer get() {
    return provideInstance(module);
  }

  public static Integer provideInstance(CustomerModule module) {
    return proxyProvideTrackerConfig(module);
  }

  public static ProvideTrackerConfigFactory create(CustomerModule module) {
    return new ProvideTrackerConfigFactory(module);
  }

  /** Proxies {@link CustomerModule#provideTrackerConfig()}. */
  public static int proxyProvideTrackerConfig(CustomerModule instance) {
    // No null check is made, because the module returns a primitive int.
    return instance.provideTrackerConfig();
  }
}

/*
 * Exposes CustomerModule.provideDebugFlag as a Factory<Boolean>; get() forwards through
 * provideInstance to proxyProvideFlag and autoboxes the result.
 */
package com.welvator.customer.di;

import dagger.internal.Factory;

public final class ProvideFlagFactory implements Factory<Boolean> {
  private final CustomerModule module;

  public ProvideFlagFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public Boolean get() {
    return provideInstance(module);
  }

  public static Boolean provideInstance(CustomerModule module) {
    return proxyProvideFlag(module);
  }

  public static ProvideFlagFactory create(CustomerModule module) {
    return new ProvideFlagFactory(module);
  }

  /** Proxies {@link CustomerModule#provideDebugFlag()}. */
  public static boolean proxyProvideFlag(CustomerModule instance) {
    // No null check is made here, because the module returns a primitive boolean, which cannot be
    // null.
    return instance.provideDebugFlag();
  }
}

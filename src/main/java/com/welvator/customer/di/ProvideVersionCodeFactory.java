/*
 * Adapts CustomerModule.provideVersionCode to a Factory<Integer>. get() forwards through
 * provideInstance and proxyProvideVersionCode and boxes the module's int, which getVersionCode
 * later unboxes.
 */
package com.welvator.customer.di;

import dagger.internal.Factory;

public final class ProvideVersionCodeFactory implements Factory<Integer> {
  private final CustomerModule module;

  public ProvideVersionCodeFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public Integer get() {
    return provideInstance(module);
  }

  public static Integer provideInstance(CustomerModule module) {
    return proxyProvideVersionCode(module);
  }

  public static ProvideVersionCodeFactory create(CustomerModule module) {
    return new ProvideVersionCodeFactory(module);
  }

  /** Proxies {@link CustomerModule#provideVersionCode()}. */
  public static int proxyProvideVersionCode(CustomerModule instance) {
    // No null check is made, because a primitive int cannot be null.
    return instance.provideVersionCode();
  }
}

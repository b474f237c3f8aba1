/*
 * Adapts CustomerModule.provideLogger to a Factory<Logger>. get() forwards through provideInstance
 * and proxyProvideExecutor, and each call builds a new AndroidLogger; DaggerCustomerComponent
 * wraps this factory in DoubleCheck to keep one.
 */
package com.welvator.customer.di;

import com.welvator.common.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideLoggerFactory implements Factory<Logger> {
  private final CustomerModule module;

  public ProvideLoggerFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public Logger get() {
    return provideInstance(module);
  }

  public static Logger provideInstance(CustomerModule module) {
    return proxyProvideExecutor(module);
  }

  public static ProvideLoggerFactory create(CustomerModule module) {
    return new ProvideLoggerFactory(module);
  }

  /** Proxies {@link CustomerModule#provideLogger()}. */
  public static Logger proxyProvideExecutor(CustomerModule instance) {
    // A null from the module raises a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideLogger(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

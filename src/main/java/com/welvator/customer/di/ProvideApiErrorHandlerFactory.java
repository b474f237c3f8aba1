/*
 * Wraps CustomerModule.provideApiErrorHandler as a Factory. get() passes through provideInstance
 * and proxyProvideApi to the module without caching, so DaggerCustomerComponent relies on
 * DoubleCheck to keep one DefaultErrorHandler.
 */
package com.welvator.customer.di;

import com.welvator.common.api.ApiErrorHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideApiErrorHandlerFactory implements Factory<ApiErrorHandler> {
  private final CustomerModule module;

  public ProvideApiErrorHandlerFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public ApiErrorHandler get() {
    return provideInstance(module);
  }

  public static ApiErrorHandler provideInstance(CustomerModule module) {
    return proxyProvideApi(module);
  }

  public static ProvideApiErrorHandlerFactory create(CustomerModule module) {
    return new ProvideApiErrorHandlerFactory(module);
  }

  /** Proxies {@link CustomerModule#provideApiErrorHandler()}. */
  public static ApiErrorHandler proxyProvideApi(CustomerModule instance) {
    // A null from the module becomes a NullPointerException carrying the message below, never a
    // null binding.
    return Preconditions.checkNotNull(
        instance.provideApiErrorHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Adapts CustomerModule.provideServiceClass to a Factory<Class<?>>. get() forwards through
 * provideInstance and proxyProvideServiceClass and returns the module's CustomerApi class object,
 * which the component returns from getServiceClass.
 */
package com.welvator.customer.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideServiceClassFactory implements Factory<Class<?>> {
  private final CustomerModule module;

  public ProvideServiceClassFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public Class<?> get() {
    return provideInstance(module);
  }

  public static Class<?> provideInstance(CustomerModule module) {
    return proxyProvideServiceClass(module);
  }

  public static ProvideServiceClassFactory create(CustomerModule module) {
    return new ProvideServiceClassFactory(module);
  }

  /** Proxies {@link CustomerModule#provideServiceClass()}. */
  public static Class<?> proxyProvideServiceClass(CustomerModule instance) {
    // A null Class from the module raises a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideServiceClass(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Adapts CustomerModule.provideVersionName to a Factory<String>. get() forwards through
 * provideInstance and proxyProvideVersionName to the module's fixed string, which the component
 * caches and returns from getVersionName.
 */
package com.welvator.customer.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideVersionNameFactory implements Factory<String> {
  private final CustomerModule module;

  public ProvideVersionNameFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideInstance(module);
  }

  public static String provideInstance(CustomerModule module) {
    return proxyProvideVersionName(module);
  }

  public static ProvideVersionNameFactory create(CustomerModule module) {
    return new ProvideVersionNameFactory(module);
  }

  /** Proxies {@link CustomerModule#provideVersionName()}. */
  public static String proxyProvideVersionName(CustomerModule instance) {
    // A null from the module raises a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideVersionName(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

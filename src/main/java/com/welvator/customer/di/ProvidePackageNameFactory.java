/*
 * Adapts CustomerModule.providePackageName to a Factory<String>. get() forwards through
 * provideInstance and proxyProvidePackageName to the module's fixed string, which the component
 * caches and returns from getPackageName.
 */
package com.welvator.customer.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvidePackageNameFactory implements Factory<String> {
  private final CustomerModule module;

  public ProvidePackageNameFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideInstance(module);
  }

  public static String provideInstance(CustomerModule module) {
    return proxyProvidePackageName(module);
  }

  public static ProvidePackageNameFactory create(CustomerModule module) {
    return new ProvidePackageNameFactory(module);
  }

  /** Proxies {@link CustomerModule#providePackageName()}. */
  public static String proxyProvidePackageName(CustomerModule instance) {
    // A null from the module raises a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providePackageName(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

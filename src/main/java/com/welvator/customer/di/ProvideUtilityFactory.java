package com.welvator.customer.di;

import com.welvator.common.utils.AgreementManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the AgreementManager. Each get() builds a new UserAgreementChecker unless the
 * component's cache is used.
 */
public final class ProvideUtilityFactory implements Factory<AgreementManager> {
  private final CustomerModule module;

  public ProvideUtilityFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public AgreementManager get() {
    return provideInstance(module);
  }

  public static AgreementManager provideInstance(CustomerModule module) {
    return proxyProvideUtility(module);
  }

  public static ProvideUtilityFactory create(CustomerModule module) {
    return new ProvideUtilityFactory(module);
  }

  /** Proxies {@link CustomerModule#provideUtility()}. */
  public static AgreementManager proxyProvideUtility(CustomerModule instance) {
    // A null from the module fails here with NullPointerException instead of reaching consumers.
    return Preconditions.checkNotNull(
        instance.provideUtility(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Adapts CustomerModule.provideAgreementManager to a Factory. get() forwards through
 * provideInstance and proxyProvideUtility with no caching, so each call yields a new
 * UserAgreementChecker unless the factory is wrapped in DoubleCheck, as the component does.
 */
package com.welvator.customer.di;

import com.welvator.common.utils.AgreementManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideAgreementManagerFactory implements Factory<AgreementManager> {
  private final CustomerModule module;

  public ProvideAgreementManagerFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public AgreementManager get() {
    return provideInstance(module);
  }

  public static AgreementManager provideInstance(CustomerModule module) {
    return proxyProvideUtility(module);
  }

  public static ProvideAgreementManagerFactory create(CustomerModule module) {
    return new ProvideAgreementManagerFactory(module);
  }

  /** Proxies {@link CustomerModule#provideAgreementManager()}. */
  public static AgreementManager proxyProvideUtility(CustomerModule instance) {
    // A null from the module raises a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        instance.provideAgreementManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

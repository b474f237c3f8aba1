/*
 * Adapts CustomerModule.provideCustomerRepository to a Factory<CustomerRepository>. get() forwards
 * through provideInstance and proxyProvideCustomerRepository, and each call constructs a new
 * repository, so sharing one instance depends on the DoubleCheck wrapper in
 * DaggerCustomerComponent.
 */
package com.welvator.customer.di;

import com.welvator.customer.profile.CustomerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideCustomerRepositoryFactory implements Factory<CustomerRepository> {
  private final CustomerModule module;

  public ProvideCustomerRepositoryFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public CustomerRepository get() {
    return provideInstance(module);
  }

  public static CustomerRepository provideInstance(CustomerModule module) {
    return proxyProvideCustomerRepository(module);
  }

  public static ProvideCustomerRepositoryFactory create(CustomerModule module) {
    return new ProvideCustomerRepositoryFactory(module);
  }

  /** Proxies {@link CustomerModule#provideCustomerRepository()}. */
  public static CustomerRepository proxyProvideCustomerRepository(CustomerModule instance) {
    // checkNotNull turns a null from the module into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideCustomerRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

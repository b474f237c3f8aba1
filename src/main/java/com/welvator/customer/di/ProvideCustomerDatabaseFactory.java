/*
 * Turns CustomerModule.provideCustomerDatabase into a Factory that needs a Context. get() reads a
 * Context from contextProvider and passes it to the module, which runs the Room builder for
 * customer_db. Nothing is cached here, so only the component's DoubleCheck wrapper keeps a second
 * get() from building another database instance.
 */
package com.welvator.customer.di;

import android.content.Context;

import com.welvator.customer.db.CustomerDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideCustomerDatabaseFactory implements Factory<CustomerDatabase> {
  private final CustomerModule module;
  private final Provider<Context> contextProvider;

  public ProvideCustomerDatabaseFactory(CustomerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CustomerDatabase get() {
    return provideInstance(module, contextProvider);
  }

  public static CustomerDatabase provideInstance(CustomerModule module, Provider<Context> contextProvider) {
    return proxyProvideCustomerDatabase(module, contextProvider.get());
  }

  public static ProvideCustomerDatabaseFactory create(CustomerModule module, Provider<Context> contextProvider) {
    return new ProvideCustomerDatabaseFactory(module, contextProvider);
  }

  /** Proxies {@link CustomerModule#provideCustomerDatabase(Context)}. */
  public static CustomerDatabase proxyProvideCustomerDatabase(CustomerModule instance, Context context) {
    // A null from the module raises a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideCustomerDatabase(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

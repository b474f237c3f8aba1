/*
 * Adapts CustomerModule.provideUserType to a Factory<User.Type>. get() forwards through
 * provideInstance and proxyProvideUserType, which returns the module's CUSTOMER constant and backs
 * the component's getUserType.
 */
package com.welvator.customer.di;

import com.welvator.common.model.api.User;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideUserTypeFactory implements Factory<User.Type> {
  private final CustomerModule module;

  public ProvideUserTypeFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public User.Type get() {
    return provideInstance(module);
  }

  public static User.Type provideInstance(CustomerModule module) {
    return proxyProvideUserType(module);
  }

  public static ProvideUserTypeFactory create(CustomerModule module) {
    return new ProvideUserTypeFactory(module);
  }

  /** Proxies {@link CustomerModule#provideUserType()}. */
  public static User.Type proxyProvideUserType(CustomerModule instance) {
    // The module returns a constant, but a null would still raise a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        instance.provideUserType(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

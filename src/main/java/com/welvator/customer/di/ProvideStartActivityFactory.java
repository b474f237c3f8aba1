/*
 * Adapts CustomerModule.provideStartActivity to a Factory<Class<? extends Activity>>. get()
 * forwards through provideInstance and proxyProvideStartActivity and returns the module's
 * StartActivity class, which DaggerCustomerComponent caches and returns from getStartActivity.
 */
package com.welvator.customer.di;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideStartActivityFactory implements Factory<Class<? extends Activity>> {
  private final CustomerModule module;

  public ProvideStartActivityFactory(CustomerModule module) {
    this.module = module;
  }

  @Override
  public Class<? extends Activity> get() {
    return provideInstance(module);
  }

  public static Class<? extends Activity> provideInstance(CustomerModule module) {
    return proxyProvideStartActivity(module);
  }

  /**
   * Static entry point used by the component; it is equivalent to the public constructor.
   */
  public static ProvideStartActivityFactory create(CustomerModule module) {
    return new ProvideStartActivityFactory(module);
  }

  /** Proxies {@link CustomerModule#provideStartActivity()}. */
  public static Class<? extends Activity> proxyProvideStartActivity(CustomerModule instance) {
    // A null from the module raises a NullPointerException.
    return Preconditions.checkNotNull(
        instance.provideStartActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

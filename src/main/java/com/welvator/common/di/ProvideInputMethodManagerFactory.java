/*
 * Supplies the system InputMethodManager by passing a Context from contextProvider to
 * AppModule.provideInputMethodManager, which looks up the input method service. If
 * getSystemService yields no service for that Context, the proxy's null check throws a
 * NullPointerException instead of handing null to the caller.
 */
package com.welvator.common.di;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ProvideInputMethodManagerFactory implements Factory<InputMethodManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ProvideInputMethodManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public InputMethodManager get() {
    return provideInstance(module, contextProvider);
  }

  public static InputMethodManager provideInstance(
      AppModule module, Provider<Context> contextProvider) {
    return proxyProvideInputMethodManager(module, contextProvider.get());
  }

  public static ProvideInputMethodManagerFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new ProvideInputMethodManagerFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideInputMethodManager(Context)} */
  public static InputMethodManager proxyProvideInputMethodManager(
      AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideInputMethodManager(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Supplies the web Uri that AppModule.provideWebUri builds from three string resources, using the
 * Context read from contextProvider on each get(). A new Uri is built on every call, from the
 * scheme, host and optional port resources. The proxy rejects a null result with a
 * NullPointerException that carries the message below.
 */
package com.welvator.common.di;

import android.content.Context;
import android.net.Uri;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ProvideWebUriFactory implements Factory<Uri> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ProvideWebUriFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Uri get() {
    return provideInstance(module, contextProvider);
  }

  public static Uri provideInstance(AppModule module, Provider<Context> contextProvider) {
    return proxyProvideWebUri(module, contextProvider.get());
  }

  public static ProvideWebUriFactory create(AppModule module, Provider<Context> contextProvider) {
    return new ProvideWebUriFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideWebUri(Context)} */
  public static Uri proxyProvideWebUri(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideWebUri(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

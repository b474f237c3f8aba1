/*
 * Supplies the Room AppDatabase by passing the provider's Context to AppModule.provideDatabase.
 * Nothing here caches, and provideDatabase runs the Room builder again each time, so each get()
 * yields a separate database object. To get one shared instance, the caller must wrap the factory
 * or keep its result.
 */
package com.welvator.common.di;

import android.content.Context;

import com.welvator.common.db.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ProvideDatabaseFactory implements Factory<AppDatabase> {
  private final AppModule module;

  /**
   * Read at get() time; the Room builder uses this Context to locate the database file.
   */
  private final Provider<Context> contextProvider;

  public ProvideDatabaseFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    return provideInstance(module, contextProvider);
  }

  public static AppDatabase provideInstance(AppModule module, Provider<Context> contextProvider) {
    return proxyProvideDatabase(module, contextProvider.get());
  }

  public static ProvideDatabaseFactory create(AppModule module, Provider<Context> contextProvider) {
    return new ProvideDatabaseFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideDatabase(Context)} */
  public static AppDatabase proxyProvideDatabase(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideDatabase(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Supplies a SearchHistory from AppModule.provideSearchHistory, which needs no inputs. Each get()
 * constructs a new, separate object. Callers that must see shared state should keep one instance
 * rather than call get() repeatedly.
 */
package com.welvator.common.di;

import com.welvator.common.utils.SearchHistory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("unchecked")
public final class ProvideSearchHistoryFactory implements Factory<SearchHistory> {
  private final AppModule module;

  public ProvideSearchHistoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SearchHistory get() {
    return provideInstance(module);
  }

  public static SearchHistory provideInstance(AppModule module) {
    return proxyProvideSearchHistory(module);
  }

  public static ProvideSearchHistoryFactory create(AppModule module) {
    return new ProvideSearchHistoryFactory(module);
  }

  /** Proxies {@link AppModule#provideSearchHistory()} */
  public static SearchHistory proxyProvideSearchHistory(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideSearchHistory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

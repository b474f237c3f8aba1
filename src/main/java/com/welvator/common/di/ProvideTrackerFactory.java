/*
 * Supplies an analytics Tracker by passing the Integer from trackingIdProvider to
 * AppModule.provideTracker. Unlike the other factories, it has no null check, so a config id of 0
 * makes get() return null.
 */
package com.welvator.common.di;

import com.google.android.gms.analytics.Tracker;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ProvideTrackerFactory implements Factory<Tracker> {
  private final AppModule module;

  private final Provider<Integer> trackingIdProvider;

  public ProvideTrackerFactory(AppModule module, Provider<Integer> trackingIdProvider) {
    this.module = module;
    this.trackingIdProvider = trackingIdProvider;
  }

  @Override
  public Tracker get() {
    return provideInstance(module, trackingIdProvider);
  }

  public static Tracker provideInstance(AppModule module, Provider<Integer> trackingIdProvider) {
    // The Integer is unboxed here, so a null from trackingIdProvider throws a NullPointerException
    // before provideTracker runs.
    return proxyProvideTracker(module, trackingIdProvider.get());
  }

  public static ProvideTrackerFactory create(AppModule module, Provider<Integer> trackingIdProvider) {
    return new ProvideTrackerFactory(module, trackingIdProvider);
  }

  /** Proxies {@link AppModule#provideTracker(int)} */
  public static Tracker proxyProvideTracker(AppModule instance, int trackingId) {
    return instance.provideTracker(trackingId);
  }
}

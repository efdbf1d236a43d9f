/*
 * Dagger factory that builds a Tracker on each get call by passing the ActivityTrackerFactory
 * taken from factoryProvider into VideoActivityModule.providerTracker; create wraps a module and
 * provider in a new factory.
 */
package com.duanqu.qupai;

import com.duanqu.qupai.tracking.ActivityTrackerFactory;
import com.duanqu.qupai.tracking.Tracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoActivityModule_ProviderTrackerFactory implements Factory<Tracker> {
  private final VideoActivityModule module;

  private final Provider<ActivityTrackerFactory> factoryProvider;

  public VideoActivityModule_ProviderTrackerFactory(
      VideoActivityModule module,
      Provider<ActivityTrackerFactory> factoryProvider) {
    assert module != null;
    this.module = module;
    assert factoryProvider != null;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public Tracker get() {
    Tracker result =
        module.providerTracker(
            factoryProvider.get());
    // A null from providerTracker is rejected here because that provides method is not marked
    // nullable, so consumers never receive a null Tracker.
    if (result == null) throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<Tracker> create(
      VideoActivityModule module,
      Provider<ActivityTrackerFactory> factoryProvider) {
    return new VideoActivityModule_ProviderTrackerFactory(module, factoryProvider);
  }
}

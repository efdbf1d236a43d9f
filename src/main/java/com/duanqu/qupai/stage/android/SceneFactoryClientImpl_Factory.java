/*
 * Keeps the three providers and, on get(), asks each one for its value and passes the values to
 * the @Inject constructor of SceneFactoryClientImpl, for use by Dagger.
 */
package com.duanqu.qupai.stage.android;

import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for the @Inject constructor of SceneFactoryClientImpl.
 */
public final class SceneFactoryClientImpl_Factory implements Factory<SceneFactoryClientImpl> {
  private final Provider<Context> contextProvider;
  private final Provider<AssetRepository> assetsProvider;
  private final Provider<ObjectMapper> mapperProvider;

  public SceneFactoryClientImpl_Factory(Provider<Context> contextProvider,
      Provider<AssetRepository> assetsProvider, Provider<ObjectMapper> mapperProvider) {
    // These checks run only when Java assertions are enabled, so a null provider otherwise shows
    // up only when get() is called.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert assetsProvider != null;
    this.assetsProvider = assetsProvider;
    assert mapperProvider != null;
    this.mapperProvider = mapperProvider;
  }

  @Override
  public SceneFactoryClientImpl get() {
    // Each call makes a new instance and asks every provider again.
    return new SceneFactoryClientImpl(contextProvider.get(), assetsProvider.get(), mapperProvider.get());
  }

  public static Factory<SceneFactoryClientImpl> create(Provider<Context> contextProvider,
      Provider<AssetRepository> assetsProvider, Provider<ObjectMapper> mapperProvider) {
    return new SceneFactoryClientImpl_Factory(contextProvider, assetsProvider, mapperProvider);
  }
}

/*
 * Dagger provider for SoundProjectFactoryClient, holding one Provider per constructor argument and
 * building a client from them on demand.
 */
package com.duanqu.qupai.orch.android;

import com.duanqu.qupai.asset.AssetRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for the @Inject constructor of SoundProjectFactoryClient.
 */
public final class SoundProjectFactoryClient_Factory implements Factory<SoundProjectFactoryClient> {
  private final Provider<AssetRepository> assetsProvider;
  private final Provider<ObjectMapper> mapperProvider;

  public SoundProjectFactoryClient_Factory(Provider<AssetRepository> assetsProvider,
      Provider<ObjectMapper> mapperProvider) {
    // The asserts check only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later in get.
    assert assetsProvider != null;
    this.assetsProvider = assetsProvider;
    assert mapperProvider != null;
    this.mapperProvider = mapperProvider;
  }

  @Override
  public SoundProjectFactoryClient get() {
    // Each call builds a new client and asks both providers again, so scoping of the repository
    // and the mapper is up to those providers.
    return new SoundProjectFactoryClient(assetsProvider.get(), mapperProvider.get());
  }

  public static Factory<SoundProjectFactoryClient> create(Provider<AssetRepository> assetsProvider,
      Provider<ObjectMapper> mapperProvider) {
    return new SoundProjectFactoryClient_Factory(assetsProvider, mapperProvider);
  }
}

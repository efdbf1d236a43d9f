/*
 * Builds a ProjectClient by pulling one value from each of the five providers and passing them to
 * the module's provideProjectClient. create and the constructor only store the module and
 * providers; nothing is resolved until get is called. The factory keeps no instance itself, so
 * each get calls the module again.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.stage.SceneFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for the module's provideProjectClient method; the component keeps one instance.
 */
public final class ProjectClientModule_ProvideProjectClientFactory implements Factory<ProjectClient> {
  private final ProjectClientModule module;
  private final Provider<ProjectConnection> connectionProvider;
  private final Provider<AssetRepository> assetsProvider;
  private final Provider<SceneFactory.Client> sceneClientProvider;
  private final Provider<SoundProjectFactory.Client> soundClientProvider;
  private final Provider<VideoSessionCreateInfo> infoProvider;

  public ProjectClientModule_ProvideProjectClientFactory(ProjectClientModule module,
      Provider<ProjectConnection> connectionProvider, Provider<AssetRepository> assetsProvider,
      Provider<SceneFactory.Client> sceneClientProvider,
      Provider<SoundProjectFactory.Client> soundClientProvider,
      Provider<VideoSessionCreateInfo> infoProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null is stored and fails
    // later, inside get.
    assert module != null;
    this.module = module;
    assert connectionProvider != null;
    this.connectionProvider = connectionProvider;
    assert assetsProvider != null;
    this.assetsProvider = assetsProvider;
    assert sceneClientProvider != null;
    this.sceneClientProvider = sceneClientProvider;
    assert soundClientProvider != null;
    this.soundClientProvider = soundClientProvider;
    assert infoProvider != null;
    this.infoProvider = infoProvider;
  }

  @Override
  public ProjectClient get() {
    // Providers are read in the order of the module method's parameters, one get each per call.
    ProjectClient provided = module.provideProjectClient(connectionProvider.get(), assetsProvider.get(),
        sceneClientProvider.get(), soundClientProvider.get(), infoProvider.get());
    // Turns a null from the module into an immediate NullPointerException, since the method is not
    // marked @Nullable.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ProjectClient> create(ProjectClientModule module,
      Provider<ProjectConnection> connectionProvider, Provider<AssetRepository> assetsProvider,
      Provider<SceneFactory.Client> sceneClientProvider,
      Provider<SoundProjectFactory.Client> soundClientProvider,
      Provider<VideoSessionCreateInfo> infoProvider) {
    // Static entry point that is the same as calling the constructor.
    return new ProjectClientModule_ProvideProjectClientFactory(module, connectionProvider,
        assetsProvider, sceneClientProvider, soundClientProvider, infoProvider);
  }
}

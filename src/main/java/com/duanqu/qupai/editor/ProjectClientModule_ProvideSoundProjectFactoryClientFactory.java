/*
 * Produces the sound project client by passing the implementation from implProvider through the
 * module's provideSoundProjectFactoryClient; each get asks the provider and the module again.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for the module's provideSoundProjectFactoryClient method.
 */
public final class ProjectClientModule_ProvideSoundProjectFactoryClientFactory
    implements Factory<SoundProjectFactory.Client> {
  private final ProjectClientModule module;
  private final Provider<SoundProjectFactoryClient> implProvider;

  public ProjectClientModule_ProvideSoundProjectFactoryClientFactory(ProjectClientModule module,
      Provider<SoundProjectFactoryClient> implProvider) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert implProvider != null;
    this.implProvider = implProvider;
  }

  @Override
  public SoundProjectFactory.Client get() {
    SoundProjectFactory.Client provided = module.provideSoundProjectFactoryClient(implProvider.get());
    // A null from the module ends here as a NullPointerException instead of reaching whoever
    // injects the client.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SoundProjectFactory.Client> create(ProjectClientModule module,
      Provider<SoundProjectFactoryClient> implProvider) {
    // Same as calling the constructor.
    return new ProjectClientModule_ProvideSoundProjectFactoryClientFactory(module, implProvider);
  }
}

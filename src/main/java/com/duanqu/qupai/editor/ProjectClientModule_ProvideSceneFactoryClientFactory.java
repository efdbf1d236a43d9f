/*
 * Supplies SceneFactory.Client objects for dependency injection. It asks implProvider for a
 * SceneFactoryClientImpl and passes it to the module's provideSceneFactoryClient method. A null
 * result from the module is rejected with a NullPointerException instead of being returned.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;

import dagger.internal.Factory;

/**
 * A {@link Factory} for the {@link
 * com.duanqu.qupai.editor.ProjectClientModule#provideSceneFactoryClient(
 * com.duanqu.qupai.stage.android.SceneFactoryClientImpl) } {@code @Provides} method.
 */
public final class ProjectClientModule_ProvideSceneFactoryClientFactory
    implements Factory<SceneFactory.Client> {

  private final ProjectClientModule module;

  private final javax.inject.Provider<SceneFactoryClientImpl> implProvider;

  public ProjectClientModule_ProvideSceneFactoryClientFactory(
      ProjectClientModule module,
      javax.inject.Provider<SceneFactoryClientImpl> implProvider) {
    // These asserts check anything only when the JVM runs with assertions enabled; otherwise null
    // arguments show up later, in get().
    assert module != null;
    this.module = module;
    assert implProvider != null;
    this.implProvider = implProvider;
  }

  @Override
  public SceneFactory.Client get() {
    // implProvider.get() runs on every call, so whether clients are shared depends on that
    // provider and on the module.
    SceneFactory.Client provided =
        module.provideSceneFactoryClient(implProvider.get());
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that does the same as calling the constructor.
   */
  public static Factory<SceneFactory.Client> create(
      ProjectClientModule module,
      javax.inject.Provider<SceneFactoryClientImpl> implProvider) {
    return new ProjectClientModule_ProvideSceneFactoryClientFactory(
        module, implProvider);
  }
}

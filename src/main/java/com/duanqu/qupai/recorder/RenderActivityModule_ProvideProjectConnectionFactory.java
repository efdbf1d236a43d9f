/*
 * Supplies the render screen's ProjectConnection to Dagger by asking a RenderActivityModule for it
 * on every get() call. A null result is rejected with a NullPointerException, so consumers never
 * receive null.
 */
package com.duanqu.qupai.recorder;

import com.duanqu.qupai.project.ProjectConnection;

import dagger.internal.Factory;

public final class RenderActivityModule_ProvideProjectConnectionFactory implements Factory<ProjectConnection> {
  private final RenderActivityModule module;

  public RenderActivityModule_ProvideProjectConnectionFactory(RenderActivityModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ProjectConnection get() {
    ProjectConnection provided = module.provideProjectConnection();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that wraps the given module; each get() on the returned factory calls the
   * module again.
   */
  public static Factory<ProjectConnection> create(RenderActivityModule module) {
    return new RenderActivityModule_ProvideProjectConnectionFactory(module);
  }
}

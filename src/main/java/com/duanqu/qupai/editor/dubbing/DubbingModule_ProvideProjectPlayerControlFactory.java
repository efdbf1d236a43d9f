/*
 * Supplies ProjectPlayerControl instances for dependency injection by passing each get() call to
 * the module's provider method and rejecting a null result; create() is a static shortcut for the
 * constructor.
 */
package com.duanqu.qupai.editor.dubbing;

import com.duanqu.qupai.media.android.ProjectPlayerControl;

import dagger.internal.Factory;

public final class DubbingModule_ProvideProjectPlayerControlFactory implements Factory<ProjectPlayerControl> {
  private final DubbingModule module;

  public DubbingModule_ProvideProjectPlayerControlFactory(DubbingModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ProjectPlayerControl get() {
    ProjectPlayerControl provided = module.provideProjectPlayerControl();
    // The provider is not marked @Nullable, so a null result fails here with NullPointerException
    // rather than reaching an injection site.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ProjectPlayerControl> create(DubbingModule module) {
    return new DubbingModule_ProvideProjectPlayerControlFactory(module);
  }
}

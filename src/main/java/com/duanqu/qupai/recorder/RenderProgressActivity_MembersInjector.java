/*
 * Fills the injectable fields of RenderProgressActivity for Dagger. The supertype injector runs
 * first, then _ProjectClient receives a fresh value from its provider. A null target throws a
 * NullPointerException. The constructor's null checks are asserts, so they apply only when
 * assertions are enabled.
 */
package com.duanqu.qupai.recorder;

import android.app.Activity;

import com.duanqu.qupai.editor.ProjectClient;

import dagger.MembersInjector;

public final class RenderProgressActivity_MembersInjector implements MembersInjector<RenderProgressActivity> {
  private final MembersInjector<Activity> supertypeInjector;
  private final javax.inject.Provider<ProjectClient> _ProjectClientProvider;

  public RenderProgressActivity_MembersInjector(MembersInjector<Activity> supertypeInjector,
      javax.inject.Provider<ProjectClient> _ProjectClientProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert _ProjectClientProvider != null;
    this._ProjectClientProvider = _ProjectClientProvider;
  }

  @Override
  public void injectMembers(RenderProgressActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance._ProjectClient = _ProjectClientProvider.get();
  }

  /**
   * Static entry point that pairs the given supertype injector with the ProjectClient provider.
   */
  public static MembersInjector<RenderProgressActivity> create(MembersInjector<Activity> supertypeInjector,
      javax.inject.Provider<ProjectClient> _ProjectClientProvider) {
    return new RenderProgressActivity_MembersInjector(supertypeInjector, _ProjectClientProvider);
  }
}

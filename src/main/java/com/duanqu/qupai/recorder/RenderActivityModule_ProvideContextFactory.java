/*
 * Dagger provider of the module's Context. Each get calls provideContext and rejects a null
 * result, since that method is not marked @Nullable.
 */
package com.duanqu.qupai.recorder;

import android.content.Context;

import dagger.internal.Factory;

/**
 * Factory for the module's provideContext method.
 */
public final class RenderActivityModule_ProvideContextFactory implements Factory<Context> {
  private final RenderActivityModule module;

  public RenderActivityModule_ProvideContextFactory(RenderActivityModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    Context provided = module.provideContext();
    // A null is turned into an immediate NullPointerException at the provider, not passed to the
    // injected code.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(RenderActivityModule module) {
    return new RenderActivityModule_ProvideContextFactory(module);
  }
}

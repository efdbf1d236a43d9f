/*
 * Singleton-scoped Dagger component that draws on VideoSessionClient, RenderActivityModule and
 * ProjectClientModule to inject the render progress screen.
 */
package com.duanqu.qupai.recorder;

import com.duanqu.qupai.editor.ProjectClientModule;
import com.duanqu.qupai.engine.session.VideoSessionClient;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Injects the render progress screen; DaggerRenderActivityComponent is its hand-written
 * implementation.
 */
@Singleton
@Component(dependencies = VideoSessionClient.class,
        modules = {RenderActivityModule.class, ProjectClientModule.class})
public abstract class RenderActivityComponent {

    // Fills the activity's injected members; the activity's own code must call it before using
    // them.
    public abstract void inject(RenderProgressActivity activity);
}

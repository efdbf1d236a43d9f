/*
 * Dagger module built around one RenderProgressActivity, giving the component the activity's
 * connection field and the activity itself as Context.
 */
package com.duanqu.qupai.recorder;

import android.content.Context;

import com.duanqu.qupai.project.ProjectConnection;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the render screen's own project connection and its context.
 */
@Module
public class RenderActivityModule {

    private final RenderProgressActivity _Activity;

    public RenderActivityModule(RenderProgressActivity activity) {
        _Activity = activity;
    }

    @Provides
    public ProjectConnection provideProjectConnection() {
        // The activity's _ClipManager field serves as the ProjectConnection; no new connection is
        // made here.
        return _Activity._ClipManager;
    }

    @Provides
    public Context provideContext() {
        return _Activity;
    }
}

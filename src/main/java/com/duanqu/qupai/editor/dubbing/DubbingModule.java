package com.duanqu.qupai.editor.dubbing;

import com.duanqu.qupai.media.android.ProjectPlayerControl;

import dagger.Module;
import dagger.Provides;

/** Gives the voice-over screen's parts the player control of the screen. */
@Module
public class DubbingModule {

    private final ProjectPlayerControl _Control;

    public DubbingModule(ProjectPlayerControl control) {
        _Control = control;
    }

    @Provides
    public ProjectPlayerControl provideProjectPlayerControl() {
        return _Control;
    }
}

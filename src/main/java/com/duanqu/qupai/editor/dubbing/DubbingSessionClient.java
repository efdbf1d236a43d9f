package com.duanqu.qupai.editor.dubbing;

/** The screen hosting a voice-over session. */
public interface DubbingSessionClient {

    void nextStep();
}

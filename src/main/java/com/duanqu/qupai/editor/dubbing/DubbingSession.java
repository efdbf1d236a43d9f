package com.duanqu.qupai.editor.dubbing;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A voice-over session: each press of the capture button records one part into the session's
 * directory (dubbing-0.aac, dubbing-1.aac, ...).
 */
public class DubbingSession {

    private final DubbingSessionClient _Client;
    private final DubbingRecorder _Recorder;
    private final File _Dir;
    private final List<File> _Parts = new ArrayList<>();
    private File _Recording;

    public DubbingSession(DubbingSessionClient client, DubbingRecorder recorder, File dir) {
        _Client = client;
        _Recorder = recorder;
        _Dir = dir;
    }

    public DubbingSessionClient getClient() {
        return _Client;
    }

    public void startRecord() {
        if (_Recording != null) {
            return;
        }
        File file = new File(_Dir, "dubbing-" + _Parts.size() + ".aac");
        try {
            _Recorder.start(file);
            _Recording = file;
        } catch (IOException e) {
            Log.e("DubbingSession", "cannot record", e);
        }
    }

    public void stopRecord() {
        if (_Recording == null) {
            return;
        }
        _Recorder.stop();
        _Parts.add(_Recording);
        _Recording = null;
    }
}

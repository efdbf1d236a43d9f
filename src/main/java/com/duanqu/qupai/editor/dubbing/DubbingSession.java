/*
 * Pairs a recorder with the player: startRecord opens a file and notes the playing position,
 * stopRecord moves that take into the list, and getTakes gives the live list the screen saves.
 */
package com.duanqu.qupai.editor.dubbing;

import android.util.Log;

import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.project.Dubbing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A voice-over session: each press of the capture button records one part into the session's
 * directory (dubbing-0.aac, dubbing-1.aac, ...), kept as a take with the player's position when
 * the recording began.
 */
public class DubbingSession {

    private final DubbingSessionClient _Client;
    private final DubbingRecorder _Recorder;
    private final File _Dir;
    private final ProjectPlayerControl _Player;
    private final List<Dubbing> _Takes = new ArrayList<>();
    private Dubbing _Recording;

    public DubbingSession(DubbingSessionClient client, DubbingRecorder recorder, File dir, ProjectPlayerControl player) {
        _Client = client;
        _Recorder = recorder;
        _Dir = dir;
        _Player = player;
    }

    public DubbingSessionClient getClient() {
        return _Client;
    }

    public void startRecord() {
        // A second press while recording is ignored, so at most one take is open.
        if (_Recording != null) {
            return;
        }
        // Names count finished takes, so a start that failed reuses the same name next time.
        File file = new File(_Dir, "dubbing-" + _Takes.size() + ".aac");
        try {
            _Recorder.start(file);
            _Recording = new Dubbing();
            _Recording.src = file.getPath();
            // The position is read after the recorder has started.
            _Recording.startNano = _Player.getCurrentNano();
        } catch (IOException e) {
            // On IOException the open take stays null, so the matching stopRecord does nothing.
            Log.e("DubbingSession", "cannot record", e);
        }
    }

    public void stopRecord() {
        if (_Recording == null) {
            return;
        }
        _Recorder.stop();
        _Takes.add(_Recording);
        _Recording = null;
    }

    public List<Dubbing> getTakes() {
        return _Takes;
    }
}

// Stand-in for the video SDK's project player (com.duanqu.qupai.media.android): a plain stand-in, called members only; it decodes nothing, it only plays the project's time once from the start, reporting the position every 40 ms.
package com.duanqu.qupai.media.android;

import android.os.Handler;
import android.os.Looper;

public class ProjectPlayerControl {

    private static final long STEP_NANO = 40 * 1000 * 1000;

    private final Handler _Handler = new Handler(Looper.getMainLooper());
    private final long _DurationNano;
    private ProjectPlayer.OnProgressCallback _Callback;
    private long _Nano;

    public ProjectPlayerControl(long durationNano) {
        _DurationNano = durationNano;
    }

    public void setOnProgressCallback(ProjectPlayer.OnProgressCallback callback) {
        _Callback = callback;
    }

    /** The position that is played next. */
    public long getCurrentNano() {
        return _Nano;
    }

    public void start() {
        _Handler.removeCallbacks(_Tick);
        _Handler.post(_Tick);
    }

    public void stop() {
        _Handler.removeCallbacks(_Tick);
    }

    private final Runnable _Tick = new Runnable() {
        @Override
        public void run() {
            if (_Callback != null) {
                _Callback.onProgress(null, _Nano);
            }
            if (_Nano < _DurationNano) {
                _Nano = Math.min(_DurationNano, _Nano + STEP_NANO);
                _Handler.postDelayed(this, 40);
            }
        }
    };
}

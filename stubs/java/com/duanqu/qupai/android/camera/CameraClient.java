// Stand-in for the video SDK's camera device client: no camera; a clip is a small file written
// when recording stops, its length the time elapsed since it started.
package com.duanqu.qupai.android.camera;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.duanqu.qupai.android.camera.impl.DefaultDevice;

import java.io.FileOutputStream;
import java.io.IOException;

public class CameraClient {

    private final SessionRequest _Request = new SessionRequest();
    private final SurfaceTextureCameraSink _Sink = new SurfaceTextureCameraSink();
    private final DefaultDevice _Device = new DefaultDevice(Looper.getMainLooper());
    private long _StartNano;

    public SessionRequest get() {
        return _Request;
    }

    public SurfaceTextureCameraSink getSink() {
        return _Sink;
    }

    public void open() {
        _Device.open();
    }

    public void close() {
        _Device.close();
    }

    public void startRecording() {
        _StartNano = SystemClock.elapsedRealtimeNanos();
    }

    /**
     * Writes the clip to path and returns its length in nanoseconds.
     */
    public long stopRecording(String path) {
        long nano = SystemClock.elapsedRealtimeNanos() - _StartNano;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(("clip " + nano + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e("CameraClient", "clip write failure", e);
        }
        return nano;
    }
}

// Stand-in for the video SDK's camera device: opening and closing run through DefaultCallback on
// the device's looper and only log; there is no camera.
package com.duanqu.qupai.android.camera.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class DefaultDevice {

    private final Handler _Handler;

    public DefaultDevice(Looper looper) {
        _Handler = new Handler(looper, new DefaultCallback());
    }

    public Handler getHandler() {
        return _Handler;
    }

    public void open() {
        DefaultCallback.open(this);
    }

    public void close() {
        DefaultCallback.close(_Handler, this);
    }

    void doOpen() {
        Log.d("DefaultDevice", "open");
    }

    void doClose() {
        Log.d("DefaultDevice", "close");
    }
}

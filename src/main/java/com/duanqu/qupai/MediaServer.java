package com.duanqu.qupai;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's in-process media service: its binder gives the ProjectManager.
 */
public class MediaServer extends Service {

    private final MediaService _Binder = new MediaService();

    @Override
    public IBinder onBind(Intent intent) {
        return _Binder;
    }
}

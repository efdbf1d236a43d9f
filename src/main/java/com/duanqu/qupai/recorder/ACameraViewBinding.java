package com.duanqu.qupai.recorder;

import com.duanqu.qupai.android.camera.CameraClient;

/**
 * A part of the recorder screen that follows the camera device.
 */
public abstract class ACameraViewBinding {

    protected final RecorderBinding _Holder;

    public ACameraViewBinding(RecorderBinding holder) {
        _Holder = holder;
    }

    public abstract void onDeviceAttach(CameraClient client);
}

// Stand-in for the video SDK's camera capture session: with no camera there is nothing to
// configure, focus or hand buffers to, so its steps do nothing.
package com.duanqu.qupai.android.camera.impl;

import com.duanqu.qupai.android.camera.CaptureRequest;

public class DefaultCaptureSession {

    void doSetCaptureRequest(CaptureRequest request) {
    }

    void doAutoFocus() {
    }

    void doConfigure() {
    }

    void doBufferAvailable() {
    }
}

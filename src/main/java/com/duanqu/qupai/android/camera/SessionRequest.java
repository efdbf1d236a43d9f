package com.duanqu.qupai.android.camera;

/**
 * The preview a camera session delivers: frame size and how the frame is turned on the display.
 */
public class SessionRequest {

    public int previewWidth = 640;
    public int previewHeight = 480;
    public int displayOrientation = 90;
}

package com.duanqu.qupai.android.camera;

/**
 * A request to a capture session; target is the session it is for.
 */
public class CaptureRequest {

    public Object target;
}

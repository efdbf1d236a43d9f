/*
 * Routes camera device and capture session work through an Android Handler. The static helpers
 * post messages whose what code picks the operation and whose obj carries the device, session or
 * capture request. handleMessage runs later on the handler's thread, casts obj back and calls the
 * matching do method there. Each caller must pass the object type that fits its code, or the cast
 * in handleMessage throws. open reaches the device's own handler through sendMessage, while the
 * other helpers take the handler as an argument.
 */
package com.duanqu.qupai.android.camera.impl;

import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.android.camera.CaptureRequest;

final class DefaultCallback implements Handler.Callback {

    private static final int WHAT_DEVICE_OPEN = 4;
    private static final int WHAT_DEVICE_CLOSE = 5;

    private static final int WHAT_CAPTURE_REQUEST = 1;
    private static final int WHAT_SESSION_AUTO_FOCUS = 2;
    private static final int WHAT_SESSION_CONFIGURE = 3;

    private static final int WHAT_SESSION_BUFFER_AVAILABLE = 6;

    @Override
    public boolean handleMessage(Message msg)
    {

        switch (msg.what) {

        case WHAT_CAPTURE_REQUEST:{
            final CaptureRequest r = (CaptureRequest) msg.obj;
            // For capture requests the session to act on comes from the request's target field,
            // not from msg.obj.
            final DefaultCaptureSession session = (DefaultCaptureSession) r.target;

            session.doSetCaptureRequest(r);

            break;
        }


        case WHAT_DEVICE_OPEN:{
            final DefaultDevice device = (DefaultDevice) msg.obj;

            device.doOpen();

            break;
        }

        case WHAT_DEVICE_CLOSE:{
            final DefaultDevice device = (DefaultDevice) msg.obj;

            device.doClose();

            break;
        }


        case WHAT_SESSION_AUTO_FOCUS:{
            final DefaultCaptureSession session = (DefaultCaptureSession) msg.obj;

            session.doAutoFocus();

            break;
        }

        case WHAT_SESSION_CONFIGURE:{
            final DefaultCaptureSession session = (DefaultCaptureSession) msg.obj;

            session.doConfigure();

            break;
        }

        case WHAT_SESSION_BUFFER_AVAILABLE:{
            final DefaultCaptureSession session = (DefaultCaptureSession) msg.obj;

            session.doBufferAvailable();

            break;
        }

        // Returning false for codes not listed here lets the Handler fall back to its own
        // handleMessage.
        default: return false;

        } // switch

        // True tells the Handler that the message was consumed by this callback.
        return true;
    }

    static void sendMessage(DefaultDevice device, int what)
    {
        final Handler handler = device.getHandler();

        // Posts to the device's own handler with the device as obj, which the device cases cast
        // back to DefaultDevice.
        handler.obtainMessage(what, device).sendToTarget();
    }

    static void open(DefaultDevice device){
        sendMessage(device, WHAT_DEVICE_OPEN);
    }

    public static void close(Handler handler, DefaultDevice device) {
        handler.obtainMessage(WHAT_DEVICE_CLOSE, device).sendToTarget();
    }

    public static void close(Handler handler, DefaultCaptureSession session){



    }

    public static void configure(Handler handler, DefaultCaptureSession session) {
        handler.obtainMessage(WHAT_SESSION_CONFIGURE, session).sendToTarget();
    }

    public static void configure(Handler handler, CaptureRequest request) {
        handler.obtainMessage(WHAT_CAPTURE_REQUEST, request).sendToTarget();
    }

    public static void autoFocus(Handler handler, DefaultCaptureSession session) {
        handler.obtainMessage(WHAT_SESSION_AUTO_FOCUS, session).sendToTarget();
    }

    public static void bufferAvailable(Handler handler, DefaultCaptureSession session) {
        handler.obtainMessage(WHAT_SESSION_BUFFER_AVAILABLE, session).sendToTarget();
    }

    public static void removeBufferAvailable(Handler handler, DefaultCaptureSession session){
        // Removes only pending buffer-available messages whose obj is this same session object, so
        // those queued for other sessions on the handler stay.
        handler.removeMessages(WHAT_SESSION_BUFFER_AVAILABLE, session);
    }
}

/*
 * Passes the camera session's preview size, display orientation and the holder's display crop to
 * the GL renderer when a camera device attaches. The values are read on the calling thread and
 * applied through the GL surface view's event queue, so the renderer's configuration changes on
 * the GL thread.
 */
package com.duanqu.qupai.recorder;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.SessionRequest;

public class CameraPreviewDetail extends ACameraViewBinding {
  private CameraSurfaceRenderer mSurfaceRenderer;
  private GLSurfaceView mGLSurfaceview;

  public CameraPreviewDetail(RecorderBinding holder,
                             GLSurfaceView glSurfaceView,
                             CameraSurfaceRenderer renderer){
    super(holder);
    mGLSurfaceview = glSurfaceView;
    mSurfaceRenderer = renderer;
  }

  @Override
  public void onDeviceAttach(CameraClient client) {
    SessionRequest req = client.get();

    // The values are copied into final locals so the anonymous runnable can capture the values
    // read at attach time.
    final int   previewWidth = req.previewWidth;
    final int  previewHeight = req.previewHeight;
    final int displyOrientation = req.displayOrientation;
    final Rect rect = this._Holder.getPreviewDisplayCrop();

    mGLSurfaceview.queueEvent(new Runnable() {
      @Override
      public void run() {
        mSurfaceRenderer.setConfiguration(previewWidth, previewHeight, displyOrientation, rect);
      }
    });

  }
}

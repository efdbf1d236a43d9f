// Stand-in for the video SDK's camera preview sink: keeps the preview texture it is given; no
// camera feeds it.
package com.duanqu.qupai.android.camera;

import android.graphics.SurfaceTexture;

public class SurfaceTextureCameraSink {

    private SurfaceTexture _Texture;

    public void onSurfaceTextureAvailable(SurfaceTexture texture) {
        _Texture = texture;
    }

    public void onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (_Texture == texture) {
            _Texture = null;
        }
    }
}

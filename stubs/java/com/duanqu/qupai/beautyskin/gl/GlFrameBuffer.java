// Stand-in for the video SDK's GL frame buffer helper: a GL frame buffer name for a texture.
package com.duanqu.qupai.beautyskin.gl;

import android.opengl.GLES20;

public class GlFrameBuffer {

    private final int _ID;

    public GlFrameBuffer(int texture) {
        int[] id = new int[1];
        GLES20.glGenFramebuffers(1, id, 0);
        _ID = id[0];
    }

    public int getID() {
        return _ID;
    }
}

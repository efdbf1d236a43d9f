// Stand-in for the video SDK's GL texture helper: a GL texture name, filled from the bitmap if
// one is given.
package com.duanqu.qupai.beautyskin.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class GlTexture {

    private final int _ID;

    public GlTexture(int target) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        _ID = id[0];
    }

    public GlTexture(Bitmap bitmap) {
        this(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _ID);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public int getID() {
        return _ID;
    }
}

// Stand-in for the video SDK's skin-smoothing draw passes: each pass only clears its target, as
// there is no camera picture to draw.
package com.duanqu.qupai.beautyskin.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class BeautySkinning {

    public void drawFirstCameraTexture(GlProgram program, int frameBuffer, int texture,
            FloatBuffer vertex, FloatBuffer textureCoord, float[] stMatrix, float[] scaleTranslation) {
        clear(frameBuffer);
    }

    public void drawSecondGaussTexture(GlProgram program, int frameBuffer, int texture,
            FloatBuffer vertex, FloatBuffer textureCoord, float dx, float dy) {
        clear(frameBuffer);
    }

    public void drawThirdSmoothLevelTexture(GlProgram program, int frameBuffer, int texture,
            int blurTexture, int levelTexture, FloatBuffer vertex, FloatBuffer textureCoord) {
        clear(frameBuffer);
    }

    private void clear(int frameBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}

// Stand-in for the video SDK's GL program helper: compiles nothing; its geometry is a plain
// full-frame quad.
package com.duanqu.qupai.beautyskin.gl;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlProgram {

    public static final FloatBuffer mVertexLocation = quad(-1, -1, 1, 1);
    public static final FloatBuffer mTextureCoord = quad(0, 0, 1, 1);

    public GlProgram(String vertexShader, String fragmentShader) {
    }

    public static FloatBuffer getVertexArray(int width, int height) {
        return mVertexLocation;
    }

    public static float[] getScaleTranslation(Rect crop) {
        return new float[] {1, 1, 0, 0};
    }

    private static FloatBuffer quad(float l, float b, float r, float t) {
        FloatBuffer buf = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buf.put(new float[] {l, b, r, b, l, t, r, t}).position(0);
        return buf;
    }
}

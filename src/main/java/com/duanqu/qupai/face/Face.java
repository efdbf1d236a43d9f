package com.duanqu.qupai.face;

import java.util.Arrays;

/**
 * One face found in a frame: key points as x, y pairs (left eye, right eye, mouth first) in the
 * pixels of the analysed picture, which is width x height.
 */
public class Face {

    public float[] keyPoint;
    public int width;
    public int height;

    @Override
    public String toString() {
        return "Face " + width + "x" + height + " " + Arrays.toString(keyPoint);
    }
}

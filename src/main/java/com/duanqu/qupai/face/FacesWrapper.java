package com.duanqu.qupai.face;

import android.graphics.Matrix;

/** A clip's face analysis with the clip's time span in the project and its placement matrix. */
public class FacesWrapper {

    public final String videoFile;
    public final long startTimeNano;
    public final long finishTimeNano;
    public final Matrix matrix;
    public FaceTemplate faceTemplate;

    public FacesWrapper(String videoFile, long startTimeNano, long finishTimeNano, Matrix matrix) {
        this.videoFile = videoFile;
        this.startTimeNano = startTimeNano;
        this.finishTimeNano = finishTimeNano;
        this.matrix = matrix;
    }
}

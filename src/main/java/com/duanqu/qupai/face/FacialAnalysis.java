package com.duanqu.qupai.face;

/** Faces of a project by time. */
public interface FacialAnalysis {

    FaceSet getFaceSet(long timeNano);

    Face getFace(long timeNano, int arrayIndex);

    boolean haveFace(long timeNano, int arrayIndex, int faceNumber);

    boolean finish();
}

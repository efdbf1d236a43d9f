// Stand-in for the video SDK's face detection service (com.duanqu.qupai.face.faceplusplus): a plain stand-in, called members only; it detects nothing itself and reports the faces set with setFaces.
package com.duanqu.qupai.face.faceplusplus;

import com.duanqu.qupai.face.Face;
import com.duanqu.qupai.face.FaceSet;

public class FaceDetectClient {

    private FaceSet _Faces;

    /** The faces of the playing clip; null for none. */
    public void setFaces(FaceSet faces) {
        _Faces = faces;
    }

    /** The face with the widest eye span, or null. */
    public Face getBigFace(long nano) {
        Face big = null;
        float span = -1;
        if (_Faces != null) {
            for (Face face : _Faces.faces) {
                float dx = face.keyPoint[2] - face.keyPoint[0];
                float dy = face.keyPoint[3] - face.keyPoint[1];
                if (dx * dx + dy * dy > span) {
                    span = dx * dx + dy * dy;
                    big = face;
                }
            }
        }
        return big;
    }
}

// Stand-in for the video SDK's face detection service (com.duanqu.qupai.face.faceplusplus): a plain stand-in, called members only; it detects nothing itself and reports the faces set with setFaces, or those the project's face analysis holds for the time asked.
package com.duanqu.qupai.face.faceplusplus;

import com.duanqu.qupai.face.Face;
import com.duanqu.qupai.face.FaceSet;
import com.duanqu.qupai.face.FacesAnalysis_impl;
import com.duanqu.qupai.project.Clip;

import java.util.List;

public class FaceDetectClient {

    private FaceSet _Faces;
    private FacesAnalysis_impl _Analysis;
    private List<Clip> _Clips;

    /** The faces of the playing clip; null for none. */
    public void setFaces(FaceSet faces) {
        _Faces = faces;
    }

    /** Faces are then looked up in the analysis of the clips at the time asked. */
    public void setFacialAnalysis(FacesAnalysis_impl analysis, List<Clip> clips) {
        _Analysis = analysis;
        _Clips = clips;
    }

    /** The face with the widest eye span, or null. */
    public Face getBigFace(long nano) {
        FaceSet faces = _Analysis != null ? _Analysis.getFaceSet(_Clips, nano) : _Faces;
        Face big = null;
        float span = -1;
        if (faces != null) {
            for (Face face : faces.faces) {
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

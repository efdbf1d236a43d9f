package com.duanqu.qupai.face;

import java.util.ArrayList;
import java.util.List;

/** The faces found in the frame at timeNano of a clip. */
public class FaceSet {

    public long timeNano;
    public final List<Face> faces = new ArrayList<>();
}

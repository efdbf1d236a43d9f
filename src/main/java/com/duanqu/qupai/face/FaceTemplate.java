package com.duanqu.qupai.face;

import java.util.ArrayList;
import java.util.List;

/** The face analysis of one clip: its analysed frames in time order. */
public class FaceTemplate {

    public final List<FaceSet> sets = new ArrayList<>();
}

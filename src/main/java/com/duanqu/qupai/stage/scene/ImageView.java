package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A picture drawn at its size, placed by a 3x3 matrix (row major) in the parent's pixels. */
public class ImageView extends Actor {

    @JsonProperty
    public String src;
    @JsonProperty
    public float[] transform;
}

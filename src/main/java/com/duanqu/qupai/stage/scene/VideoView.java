package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A video file drawn over the actor's size. */
public class VideoView extends Actor {

    @JsonProperty
    public String src;
    @JsonProperty
    public MaterialBlendMode blendMode;
}

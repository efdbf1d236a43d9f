package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the renderer reads: the root actor, the output size, the duration in seconds, and for a
 * picture scene the number of frames taken from it and the option flags.
 */
public class Scene {

    @JsonProperty
    public ActorGroup root;
    @JsonProperty
    public int width;
    @JsonProperty
    public int height;
    @JsonProperty
    public double duration;
    @JsonProperty
    public int frameCount;
    @JsonProperty
    public int flags;
}

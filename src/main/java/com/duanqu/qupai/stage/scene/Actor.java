package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A node of the scene the renderer draws: its size in output pixels and its time span on the
 * parent's timeline in seconds (0 and 0 mean the whole span of the parent).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class Actor {

    @JsonProperty
    public float width;
    @JsonProperty
    public float height;
    @JsonProperty
    public double inPoint;
    @JsonProperty
    public double outPoint;

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}

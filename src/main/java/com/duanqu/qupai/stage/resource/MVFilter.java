package com.duanqu.qupai.stage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A shader filter of an MV theme: its name picks the shader, images are its extra textures. */
public class MVFilter {

    @JsonProperty
    public String name;
    @JsonProperty
    public String[] images;
}

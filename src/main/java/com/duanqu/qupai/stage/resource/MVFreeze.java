package com.duanqu.qupai.stage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A freeze of an MV theme: pairs of (time, source time) in seconds; between two pairs the source
 * time runs linearly, so equal source times hold a frame.
 */
public class MVFreeze {

    @JsonProperty
    public String name;
    @JsonProperty
    public double[] remap;

    public double[] getTimeRemapper() {
        return remap;
    }
}

/*
 * Passes and ActorTextureProviders refer to a layer by its name; width and height give its size in
 * pixels.
 */
package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonProperty;

/** An offscreen picture of an ActorGroup, in pixels. */
public class ShaderLayer {

    @JsonProperty
    public String name;
    @JsonProperty
    public int width;
    @JsonProperty
    public int height;

    public ShaderLayer(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }
}

package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A texture read from a picture (a path or an assets:// or file:// URI). */
public class ImageTextureProvider extends TextureProvider {

    @JsonProperty
    public String src;

    public ImageTextureProvider(String src) {
        this.src = src;
    }
}

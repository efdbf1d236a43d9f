package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** Where a shader pass samples a texture from. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class TextureProvider {
}

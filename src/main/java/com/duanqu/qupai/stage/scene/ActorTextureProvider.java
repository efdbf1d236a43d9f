package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A texture read from a layer of a named ActorGroup. */
public class ActorTextureProvider extends TextureProvider {

    @JsonProperty
    public String actor;
    @JsonProperty
    public String layer;

    public ActorTextureProvider(String actor, String layer) {
        this.actor = actor;
        this.layer = layer;
    }

    public ActorTextureProvider(ActorGroup actor, ShaderLayer layer) {
        this(actor.getName(), layer.name);
    }
}

package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One draw with a shader program: its textures by sampler name, its preprocessor definitions,
 * the shader sources joined in order, the quad it draws and the layer it draws into.
 */
public class ShaderPass {

    @JsonProperty
    private final Map<String, TextureProvider> textures = new LinkedHashMap<>();
    @JsonProperty
    private final Map<String, Object> definitions = new LinkedHashMap<>();
    @JsonProperty
    private final List<String> vertexShaders = new ArrayList<>();
    @JsonProperty
    private final List<String> fragmentShaders = new ArrayList<>();
    /** Four corners of (x, y, u, v), x and y in pixels; null draws the full picture. */
    @JsonProperty
    public float[] geometry;
    @JsonProperty
    public MaterialBlendMode blendMode;
    /** Name of the group's layer to draw into; null draws to the group's output. */
    @JsonProperty
    public String layer;

    public void addTexture(String name, TextureProvider texture) {
        textures.put(name, texture);
    }

    public void addTexture(String name, String uri) {
        addTexture(name, new ImageTextureProvider(uri));
    }

    public void addTexture(String name, ActorGroup actor, ShaderLayer layer) {
        addTexture(name, new ActorTextureProvider(actor, layer));
    }

    public void addDefinition(String name, Object value) {
        definitions.put(name, value);
    }

    public void addVertexShader(String shader) {
        vertexShaders.add(shader);
    }

    public void addFragmentShader(String shader) {
        fragmentShaders.add(shader);
    }
}

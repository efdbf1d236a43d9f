package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its children, then runs its shader passes. A layer is an offscreen picture of the group:
 * a layer no pass renders into holds the children as drawn (a capture), the others hold what the
 * passes naming them draw. Passes without a layer draw to the group's output.
 */
public class ActorGroup extends Actor {

    private static int _Count;

    @JsonProperty
    private final String name = "group" + (++_Count);
    @JsonProperty
    private final List<Actor> children = new ArrayList<>();
    @JsonProperty
    private final List<ShaderLayer> layers = new ArrayList<>();
    @JsonProperty
    private final List<ShaderPass> passes = new ArrayList<>();
    /** Pairs of (time, source time) in seconds; null plays the children at their own time. */
    @JsonProperty
    private double[] timeRemapper;

    public String getName() {
        return name;
    }

    public void addChild(Actor actor) {
        children.add(actor);
    }

    public void setTimeRemmaper(double[] remapper) {
        timeRemapper = remapper;
    }

    public ShaderLayer addLayer(String name, int width, int height) {
        ShaderLayer layer = new ShaderLayer(name, width, height);
        layers.add(layer);
        return layer;
    }

    public ShaderLayer capture(int width, int height) {
        return addLayer("capture" + layers.size(), width, height);
    }

    public ShaderLayer lastLayer() {
        return layers.isEmpty() ? null : layers.get(layers.size() - 1);
    }

    public boolean hasLayer() {
        return !layers.isEmpty();
    }

    public boolean hasPass() {
        return !passes.isEmpty();
    }

    public void addPass(ShaderPass pass) {
        passes.add(pass);
    }

    public ShaderPass addPass() {
        ShaderPass pass = new ShaderPass();
        passes.add(pass);
        return pass;
    }
}

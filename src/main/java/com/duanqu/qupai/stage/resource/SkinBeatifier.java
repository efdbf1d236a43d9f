/*
 * Wraps an actor in a group that smooths skin. The actor is captured, blurred by two
 * one-dimensional Gaussian passes (horizontal into one layer, then vertical into the next), and
 * the blurred image is combined with the original by a beauty shader that uses skin tone values
 * and a level-specific palette. getGaussian and optimizeSymmetric compute the kernel weights and
 * sample offsets that each blur pass receives as shader definitions.
 */
package com.duanqu.qupai.stage.resource;

import com.duanqu.qupai.stage.scene.Actor;
import com.duanqu.qupai.stage.scene.ActorGroup;
import com.duanqu.qupai.stage.scene.ShaderLayer;
import com.duanqu.qupai.stage.scene.ShaderPass;
import com.duanqu.qupai.utils.MathUtil;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SkinBeatifier {

    @JsonProperty
    public int level = 7;

    /**
     * Channel values scaled to 0..1: 127/255 is about 0.498 and 140/255 about 0.549.
     */
    public float skinRed = Float.valueOf(127) / 255.0f;
    public float skinBlue = Float.valueOf(140) / 255.0f;
    public float sigma = 2.0f;
    /**
     * Defaults to 0, which gives a one-tap kernel.
     */
    @JsonProperty
    public int radius;

    public SkinBeatifier(){
    }

    public SkinBeatifier(int level,int radius){
        this.level = level;
        this.radius = radius;
    }

    /**
     * The group copies the actor's size and time range so it can stand in for the actor; the
     * layers use the rounded actor size.
     */
    public Actor wrap(Actor actor) {
        ActorGroup group = new ActorGroup();
        group.setSize(actor.width, actor.height);

        group.inPoint  = actor.inPoint;
        group.outPoint = actor.outPoint;

        group.addChild(actor);

        int width  = Math.round(actor.width);
        int height = Math.round(actor.height);
        ShaderLayer layerCapture = group.addLayer("capture", width, height);
        ShaderLayer layerG0 = group.addLayer("gaussian0", width, height);
        ShaderLayer layerG1 = group.addLayer("gaussian1", width, height);

        // The order matters: G0 reads the capture, G1 reads G0, and the blend reads both the
        // capture and G1.
        this.addGaussianPass(group, layerG0, layerCapture, this.sigma, this.radius, 1, 0);
        this.addGaussianPass(group, layerG1, layerG0, this.sigma, this.radius, 0, 1);
        this.addBlendPass(group, layerCapture, layerG1);

        return group;
    }

    private void addBlendPass(ActorGroup group, ShaderLayer source,
                              ShaderLayer blurred) {
        ShaderPass pass = group.addPass();
        pass.addVertexShader("Blit.vsh");
        pass.addFragmentShader("SkinBeautify.fsh");

        pass.addDefinition("VERT_TRANSFORM", 1);

        pass.addDefinition("SKIN_RED", this.skinRed);
        pass.addDefinition("SKIN_BLUE", this.skinBlue);

        pass.addTexture("sTexture", group, source);
        pass.addTexture("sGaussianTexture", group, blurred);
        pass.addTexture("sColorPalette", "assets://Qupai/GLESv2/Texture/beauty_" + this.level + ".png");
    }

    /**
     * dx and dy choose the blur direction; offsets are divided by the source layer size to become
     * texture coordinates, e.g. offset 1.5 on a 720-wide layer with dx 1 gives about
     * "0.00208,0.0".
     */
    public static void addGaussianPass(ActorGroup actor, ShaderLayer target,
                                       ShaderLayer source, float sigma, int radius, int dx, int dy) {

        ShaderPass pass = actor.addPass();
        pass.layer = target.name;

        pass.addTexture("sTexture", actor, source);

        pass.addVertexShader("Convolve1D.vsh");
        pass.addVertexShader("Convolve1DMain.vsh");
        pass.addFragmentShader("Convolve1D.fsh");
        pass.addFragmentShader("Convolve1DMain.fsh");

        float[] co = getGaussian(sigma, radius);
        float[] of = new float[co.length];
        optimizeSymmetric(co, of);

        for (int i = 0; i < co.length; ++i) {
            pass.addDefinition("CONVOLVE_1D_CO" + i, co[i]);

            String offset = (of[i] / source.width) * dx + ","
                    + (of[i] / source.height) * dy;
            pass.addDefinition("CONVOLVE_1D_OFF" + i, offset);
        }

        pass.addDefinition("CONVOLVE_1D_VARYING_COUNT", co.length);
    }

    /**
     * Normalized Gaussian weights for offsets 0..radius of a symmetric kernel.
     */
    public static float[] getGaussian(float sigma, int radius) {
        // sum counts the center tap once and every other tap twice, since each appears on both
        // sides, so the full kernel adds up to 1.
        float[] ret = new float[radius + 1];
        float sum = 0.0f;

        for (int i = 0; i < ret.length; ++i) {
            ret[i] = (float) MathUtil.gaussian(sigma, i);
        }

        sum = ret[0];
        for (int i = 1; i < ret.length; ++i) {
            sum += ret[i] * 2;
        }

        for (int i = 0; i < ret.length; ++i) {
            ret[i] /= sum;
        }

        return ret;
    }

    /**
     * Merges each pair of neighbouring taps into one sample at their weighted position; both
     * entries get the summed weight and opposite offsets. Odd lengths keep the center at offset 0
     * and start pairing at 1, while even lengths halve the center and pair it with tap 1. E.g.
     * taps 0.2 and 0.05 at i=1 become weight 0.25 at offsets ±1.2, and of must be as long as co.
     */
    public static void optimizeSymmetric(float[] co, float[] of) {
        int i = 0;
        if (0 == co.length % 2) {
            co[0] /= 2;
        } else {
            of[0] = 0.0f;
            i = 1;
        }
        for (; i < co.length; i += 2) {
            float l0 = co[i];
            float l1 = co[i + 1];
            co[i] = co[i + 1] = l0 + l1;
            of[i] = i + l1 / (l0 + l1);
            of[i + 1] = -of[i];
        }
    }

}

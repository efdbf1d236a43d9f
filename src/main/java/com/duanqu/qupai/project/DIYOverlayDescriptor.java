package com.duanqu.qupai.project;

import android.graphics.Matrix;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A saved sticker or text over the video: the directory of its content, its placement matrix,
 * its text and colours, its time span in milliseconds and the size of its text box in pixels.
 */
public class DIYOverlayDescriptor {

    @JsonProperty
    public String uri;
    @JsonProperty
    public Matrix transform;
    @JsonProperty
    public String text;
    @JsonProperty
    public int textColor;
    @JsonProperty
    public int textStrokeColor;
    @JsonProperty
    public long start;
    @JsonProperty
    public long end;
    @JsonProperty
    public int textWidth;
    @JsonProperty
    public int textHeight;
}

package com.duanqu.qupai.stage.resource;

import android.text.Layout;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One step of an MV theme. An effect without sources is a video ("main" is the project's own);
 * the others take earlier effects (by eid) as sources and are named by filterName.
 */
public class MVEffect {

    @JsonProperty
    public int eid;
    @JsonProperty
    public MVEffect[] src = new MVEffect[0];
    @JsonProperty
    public String video;
    @JsonProperty
    public String filterName;
    @JsonProperty
    public Info info;

    public static class Info {
        @JsonProperty
        public String freeze;
        @JsonProperty
        public String animation;
        @JsonProperty
        public String serverParam;
        @JsonProperty
        public String picture;
        @JsonProperty
        public String text;
        @JsonProperty
        public int textWidth;
        @JsonProperty
        public int textHeight;
        @JsonProperty
        public boolean round;
        /** RRGGBBAA. */
        @JsonProperty
        public long textColor;
        @JsonProperty
        public Layout.Alignment textAlign;

        /** A text effect shows a picture when it names one, and a line of text otherwise. */
        public boolean isImage() {
            return picture != null && !picture.isEmpty();
        }
    }
}

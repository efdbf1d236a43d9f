package com.duanqu.qupai.stage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;

/**
 * An animation of an MV theme: tracks by id, each showing its picture in a rectangle of the
 * frame during its time span.
 */
public class MVAnimation {

    @JsonProperty
    public String name;
    @JsonProperty
    public LinkedHashMap<String, Track> tracks = new LinkedHashMap<>();

    public static class Track {
        /** Time span in seconds; 0 and 0 cover the whole video. */
        @JsonProperty
        public double inPoint;
        @JsonProperty
        public double outPoint;
        /** Name of a theme filter applied to the picture first, or null. */
        @JsonProperty
        public String filter;
        @JsonProperty
        public boolean translucent;
        /** Left, top, right, bottom as fractions of the frame. */
        @JsonProperty
        public float[] rect = {0, 0, 1, 1};

        /**
         * The quad of the track in a width x height frame, four corners of (x, y, u, v). Solid
         * mode maps the whole picture onto the quad; otherwise the quad shows the same part of
         * the picture as it covers of the frame.
         */
        public float[] getGeometry(int width, int height, boolean solid) {
            float l = rect[0], t = rect[1], r = rect[2], b = rect[3];
            float ul = solid ? 0 : l, ut = solid ? 0 : t, ur = solid ? 1 : r, ub = solid ? 1 : b;
            return new float[] {
                    l * width, t * height, ul, ut,
                    r * width, t * height, ur, ut,
                    l * width, b * height, ul, ub,
                    r * width, b * height, ur, ub,
            };
        }

        boolean isFull(int width, int height) {
            return Math.round(rect[0] * width) == 0 && Math.round(rect[1] * height) == 0
                    && Math.round(rect[2] * width) == width && Math.round(rect[3] * height) == height;
        }
    }

    /** True when the animation shows its picture unchanged: one plain track over the whole frame and time. */
    public boolean isTrivial(int width, int height) {
        if (tracks.size() != 1) {
            return false;
        }
        Track track = tracks.values().iterator().next();
        return track.filter == null && !track.translucent
                && track.inPoint == 0 && track.outPoint == 0 && track.isFull(width, height);
    }

    public String[] getTrackList() {
        return tracks.keySet().toArray(new String[0]);
    }

    public Track getTrack(String id) {
        return tracks.get(id);
    }
}

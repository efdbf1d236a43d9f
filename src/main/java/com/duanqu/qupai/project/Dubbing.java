package com.duanqu.qupai.project;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A voice-over take: its sound file and the time in the video, in nanoseconds, at which it was
 * recorded.
 */
public class Dubbing {

    @JsonProperty
    public String src;
    @JsonProperty
    public long startNano;
}

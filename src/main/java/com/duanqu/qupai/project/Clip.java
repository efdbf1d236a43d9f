package com.duanqu.qupai.project;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One recorded piece of a project: its video file and its length.
 */
public class Clip {

    @JsonProperty("videoFile")
    public String videoFile;

    @JsonProperty("durationNano")
    private long _DurationNano;

    public long getDurationNano() {
        return _DurationNano;
    }

    public void setDurationNano(long nano) {
        _DurationNano = nano;
    }
}

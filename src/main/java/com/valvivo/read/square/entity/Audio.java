/*
 * Serializable holder of an audio item's playback state (a playing flag, a current progress value
 * and a maximum value), each read and written only through plain getters and setters.
 */
package com.valvivo.read.square.entity;

import java.io.Serializable;

public class Audio implements Serializable {
    private boolean isPlay;
    private int audioProgress;
    private int max;

    public boolean isPlay() {
        return this.isPlay;
    }

    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public int getAudioProgress() {
        return this.audioProgress;
    }

    public void setAudioProgress(int audioProgress) {
        this.audioProgress = audioProgress;
    }

    public int getMax() {
        return this.max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}

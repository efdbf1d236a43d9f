package com.valvivo.read.square.entity;

/**
 * One local video of the media store: id, path, size in MB and duration in seconds.
 */
public class Video {
    private int id;
    private String path;
    private int size;
    private int duration;

    public Video(int id, String path, int size, int duration) {
        this.id = id;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    public int getDuration() {
        return duration;
    }
}

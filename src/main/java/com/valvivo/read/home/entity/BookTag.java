package com.valvivo.read.home.entity;

import java.io.Serializable;

/**
 * One interest tag of the book lists (Gson fills it by field name; travels in an Intent).
 */
public class BookTag implements Serializable {
    private int tagid;
    private String title;

    public int getTagid() {
        return tagid;
    }

    public String getTitle() {
        return title;
    }
}

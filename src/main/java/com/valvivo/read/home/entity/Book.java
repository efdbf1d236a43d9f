package com.valvivo.read.home.entity;

/**
 * One recommended book of the home pager (Gson fills it by field name).
 */
public class Book {
    private String cover;
    private String url;

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }
}

package com.valvivo.read.home.entity;

/**
 * The book-list intro card of the home tab (Gson fills it by field name).
 */
public class BookList {
    private String img1;
    private String img2;
    private String title;
    private String url;

    public String getImg1() {
        return img1;
    }

    public String getImg2() {
        return img2;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}

package com.valvivo.read.square.entity;

/**
 * One square theme (Gson fills it by field name): url1 is the banner image, url2 the detail
 * image, a non-empty url opens in the browser.
 */
public class Theme {
    private int themeid;
    private String title;
    private String url1;
    private String url2;
    private String url;

    public Theme(int themeid, String title, String url1, String url2, String url) {
        this.themeid = themeid;
        this.title = title;
        this.url1 = url1;
        this.url2 = url2;
        this.url = url;
    }

    public int getThemeid() {
        return themeid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }
}

/*
 * Holds one public account as Gson parses it; description, province and state are the only fields
 * with setters, so everything else stays as parsed.
 */
package com.valvivo.read.service.entity;

/**
 * One public account of the service tab (Gson fills it by field name). state: 0 not
 * subscribed, 1 subscribed.
 */
public class PublicAccount {
    private int publicid;
    private String name;
    private String headpic;
    private String descript;
    private String province;
    private int state;
    private String url;

    /**
     * Gson fills publicid by field name, so this getter's different casing does not affect
     * parsing.
     */
    public int getPublicId() {
        return publicid;
    }

    public String getName() {
        return name;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }
}

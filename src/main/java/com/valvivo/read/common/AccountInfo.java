/*
 * Holds the user's account as plain fields with getters and setters, and is Serializable so it can
 * travel in an Intent or a Bundle. AppContext keeps one instance and creates an empty one on
 * demand, so each field starts at Java's default until the server's data or a setter fills it.
 */
package com.valvivo.read.common;

import java.io.Serializable;

/**
 * The user's account. Gson fills it from the server's data, so the field names are the JSON keys.
 */
public class AccountInfo implements Serializable {

    /**
     * An int, so an account never filled reads 0 here; AppContext's empty account depends on that
     * default.
     */
    private int userid;
    private String nickname;
    private String headpic;
    private String phone;
    private String password;
    /**
     * "0" boy, "1" girl.
     */
    private String gender;
    /**
     * yyyy-MM-dd
     */
    private String birthday;
    private String q1;
    private String q2;
    private String q3;
    /**
     * The verification code sent to the phone.
     */
    private String code;
    /**
     * Like code, isFirst has a getter but no setter, so in this class only the deserialized data
     * can give it a value.
     */
    private int isFirst;
    /**
     * Missing keys leave point, vip and favorite at 0, because Gson only writes the fields it
     * finds in the JSON.
     */
    private int point;
    private int vip;
    private int favorite;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getQ1() {
        return q1;
    }

    public void setQ1(String q1) {
        this.q1 = q1;
    }

    public String getQ2() {
        return q2;
    }

    public void setQ2(String q2) {
        this.q2 = q2;
    }

    public String getQ3() {
        return q3;
    }

    public void setQ3(String q3) {
        this.q3 = q3;
    }

    public String getCode() {
        return code;
    }

    /**
     * The raw int is returned as it was received; no code here maps it to a boolean.
     */
    public int getIsFirst() {
        return isFirst;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}

/*
 * Holds one comment on a post, either parsed from the server by Gson or built by the app. The
 * eight-argument constructor carries a full comment for display. The three-argument one carries
 * only author, addressee and text, so commentid stays 0 and the other text fields stay null.
 * Neither constructor sets the attachment fields, which have setters of their own.
 */
package com.valvivo.read.square.entity;

/**
 * One comment of a post (Gson fills it by field name); file_* describe an attachment.
 */
public class Comment {
    private int commentid;
    private String contents;
    private int userid;
    /**
     * Addressee of a reply; among the reply fields only its display name, tonickname, has a
     * setter.
     */
    private int touserid;
    private String adddate;
    private String nickname;
    private String headpic;
    private String tonickname;
    /**
     * The attachment type, url and length are all kept as text, unlike the int file_type of Posts.
     */
    private String file_type;
    private String file_url;
    private String file_length;

    public Comment(int commentid, String contents, int userid, int touserid, String adddate,
            String nickname, String headpic, String tonickname) {
        this.commentid = commentid;
        this.contents = contents;
        this.userid = userid;
        this.touserid = touserid;
        this.adddate = adddate;
        this.nickname = nickname;
        this.headpic = headpic;
        this.tonickname = tonickname;
    }

    /**
     * Leaves commentid 0 and adddate, nickname, headpic and tonickname null.
     */
    public Comment(int userid, int touserid, String contents) {
        this.userid = userid;
        this.touserid = touserid;
        this.contents = contents;
    }

    public int getCommentid() {
        return commentid;
    }

    public String getContents() {
        return contents;
    }

    public int getUserid() {
        return userid;
    }

    public int getTouserid() {
        return touserid;
    }

    public String getAdddate() {
        return adddate;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getTonickname() {
        return tonickname;
    }

    public void setTonickname(String tonickname) {
        this.tonickname = tonickname;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getFile_length() {
        return file_length;
    }

    public void setFile_length(String file_length) {
        this.file_length = file_length;
    }
}

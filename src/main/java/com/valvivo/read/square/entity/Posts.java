/*
 * Carries a post along three paths. Gson fills it from the server's post lists, and the detail
 * call builds it through the long constructor with its comment and like lists. The short
 * constructor builds a local draft whose annotated fields map to named columns of the xUtils
 * "posts" table. Like count, comment count, the like and collect flags, state and file_url have
 * setters; every other field stays as built. play holds view state only.
 */
package com.valvivo.read.square.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * One square post. Gson fills it by field name from the post lists; the detail call builds it
 * with its comments and likes. A post being published is kept in the local "posts" table (the
 * @Column fields) until the upload service has sent it; state 2 means its file is uploaded. A post
 * without a web link has an empty url.
 */
@Table(name = "posts")
public class Posts {
    /**
     * Local row key, separate from the server's postid, which a draft built by the short
     * constructor does not have.
     */
    @Id(column = "_id")
    private int id;

    /**
     * Server id; 0 for a draft built by the short constructor.
     */
    private int postid;
    @Column(column = "userid")
    private int userid;
    private String headpic;
    private String nickname;
    @Column(column = "title")
    private String title;
    private String theme;
    @Column(column = "contents")
    private String contents;
    /**
     * An int here, while Comment keeps its file_type as text.
     */
    @Column(column = "file_type")
    private int file_type;
    @Column(column = "file_url")
    private String file_url;
    @Column(column = "file_length")
    private String file_length;
    private String addtime;
    private String updatetime;
    private int likecnt;
    private int commentcnt;
    private int istop;
    private int islike;
    private int iscollect;
    /**
     * Gson calls the no-argument constructor, so this "" survives when the JSON has no url key.
     */
    private String url = "";
    @Column(column = "themeid")
    private int themeid;
    @Column(column = "state")
    private int state;
    /**
     * Null unless the long constructor set them; getLikeUidList iterates likeArrayList directly,
     * so it needs a post built with likes.
     */
    private ArrayList<Comment> commentArrayList;
    private ArrayList<Like> likeArrayList;
    /**
     * View state only, neither a server field nor an annotated column.
     */
    private boolean play;

    public Posts() {
    }

    /**
     * Sets every display field except url, themeid and state, which keep their defaults.
     */
    public Posts(int postid, int userid, String headpic, String nickname, String title, String theme,
            String contents, int file_type, String file_url, String file_length, String addtime,
            String updatetime, int likecnt, int commentcnt, int istop, int islike, int iscollect,
            ArrayList<Comment> commentArrayList, ArrayList<Like> likeArrayList) {
        this.postid = postid;
        this.userid = userid;
        this.headpic = headpic;
        this.nickname = nickname;
        this.title = title;
        this.theme = theme;
        this.contents = contents;
        this.file_type = file_type;
        this.file_url = file_url;
        this.file_length = file_length;
        this.addtime = addtime;
        this.updatetime = updatetime;
        this.likecnt = likecnt;
        this.commentcnt = commentcnt;
        this.istop = istop;
        this.islike = islike;
        this.iscollect = iscollect;
        this.commentArrayList = commentArrayList;
        this.likeArrayList = likeArrayList;
    }

    public Posts(int userid, String title, String contents, int file_type, String file_url,
            int themeid, String file_length, int state) {
        this.userid = userid;
        this.title = title;
        this.contents = contents;
        this.file_type = file_type;
        this.file_url = file_url;
        this.themeid = themeid;
        this.file_length = file_length;
        this.state = state;
    }

    public int getPostid() {
        return postid;
    }

    public int getUserid() {
        return userid;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public int getFile_type() {
        return file_type;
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

    public String getAddtime() {
        return addtime;
    }

    public int getLikecnt() {
        return likecnt;
    }

    public void setLikecnt(int likecnt) {
        this.likecnt = likecnt;
    }

    public int getCommentcnt() {
        return commentcnt;
    }

    public void setCommentcnt(int commentcnt) {
        this.commentcnt = commentcnt;
    }

    public int getIstop() {
        return istop;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }

    /**
     * Any value other than 1, including 0 or an unset field, reads as not liked.
     */
    public boolean isLike() {
        return islike == 1;
    }

    public int getIscollect() {
        return iscollect;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }

    public String getUrl() {
        return url;
    }

    public int getThemeid() {
        return themeid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ArrayList<Comment> getCommentArrayList() {
        return commentArrayList;
    }

    public ArrayList<Like> getLikeArrayList() {
        return likeArrayList;
    }

    /**
     * Collects liker ids in list order, so likes from users 7 and 9 give [7, 9]; duplicates stay.
     */
    public List<Integer> getLikeUidList() {
        List<Integer> uids = new ArrayList<Integer>();
        for (Like like : likeArrayList) {
            uids.add(like.getUserid());
        }
        return uids;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}

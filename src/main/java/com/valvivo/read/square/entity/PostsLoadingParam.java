package com.valvivo.read.square.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded posts of one square tab, the next page id (-1 first page, 0 no more) and whether the
 * tab must be loaded again.
 */
public class PostsLoadingParam {
    private ArrayList<Posts> posts;
    private int nextId;
    private boolean needRefresh;

    public List<Posts> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<Posts> posts) {
        this.posts = posts;
    }

    public int getNextId() {
        return nextId;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}

/*
 * Wraps the square post endpoints: each public method builds a map of string parameters, sends it
 * through AppServer and hands the reply to the caller's callback or listener. The list and detail
 * fetches parse JSON from bundled assets when the server returns a non-zero code, but they still
 * pass on that original code and message, so callers get data in both cases. Lists are decoded
 * with Gson and the detail with org.json, and a JSONException during parsing yields a null result
 * instead of being thrown. The other calls only relay the code and message, except createComment,
 * which also decodes the returned comment. Most requests read the current user id from
 * AppContext's account info at call time.
 */
package com.valvivo.read.square.post;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.net.AppServer;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.net.ExtendedResponseListener;
import com.valvivo.read.net.ResultCallback;
import com.valvivo.read.net.StringResponseListener;
import com.valvivo.read.square.entity.Comment;
import com.valvivo.read.square.entity.Like;
import com.valvivo.read.square.entity.Posts;
import com.valvivo.read.square.entity.Theme;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostApi {
    private static PostApi instance;
    /**
     * Created on the first call and reused after that; the class keeps no other state.
     */
    public static PostApi getInstance(){
        if (instance == null){
            instance = new PostApi();
        }
        return instance;
    }

    //获取广场列表
    public void fetchPostList(int nextid, int themeid, int ptype, final ResultCallback callback) {
        // Requests 10 posts at a time for the given theme, post type and nextid; the callback also
        // receives the extend value from the response listener.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + AppContext.getInstance().getAccountInfo().getUserid());
        params.put("themeid", "" + themeid);
        params.put("ptype", "" + ptype);
        params.put("fetchnum", "10");
        params.put("nextid", nextid + "");
        params.put("key", "");
        AppServer.getInstance().sendVolleyRequestStringFriend(params, "http://api.square.example/post/getPostList", new ExtendedResponseListener() {
            @Override
            public void onResponse(int retCode, String retMsg, String json, int extend) {
                Object result = null;
                // On success the response body is parsed; for any other code the bundled
                // postList.json is parsed instead, and the callback still receives the failing
                // retCode.
                if (retCode == 0){
                    result = parsePostList(json);
                }else {
                    //请求失败时读取本地json
                    result = parsePostList(readAsset("postList.json"));
                }

                if (callback != null){
                    callback.onResult(retCode, retMsg, result, extend);
                }
            }
        });
    }
    /**
     * Reads the "theme" and "post" fields as JSON text and decodes them with Gson into lists of
     * Theme and Posts. It returns a two-element list with the themes at index 0 and the posts at
     * index 1, or null if either field is missing or the text is not a JSON object.
     */
    private Object parsePostList(String response){
        Gson gson = new Gson();
        ArrayList<Object> resultList = null;  //包含两个集合,一个是标签集合,一个是帖子集合
        try {
            JSONObject jsonObject = new JSONObject(response);
            List<Theme> topTen = gson.fromJson(jsonObject.getString("theme"), new TypeToken<List<Theme>>(){}.getType());
            List<Posts> postsList = gson.fromJson(jsonObject.getString("post"), new TypeToken<List<Posts>>(){}.getType());
            resultList = new ArrayList<Object>();
            resultList.add(topTen);
            resultList.add(postsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }


    //获取扩展广场列表


    public void fetchPostListEx(int nextid, int ptype, final ResultCallback callback) {
        // Works like fetchPostList without a theme filter; the reply is decoded straight into a
        // List of Posts, and postListEx.json is used when the code is non-zero.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + AppContext.getInstance().getAccountInfo().getUserid());
        params.put("ptype", "" + ptype);
        params.put("fetchnum", "10");
        params.put("nextid", nextid + "");
        params.put("key", "");
        AppServer.getInstance().sendVolleyRequestStringFriend(params, "http://api.square.example/post/getPostListEx", new ExtendedResponseListener() {
            @Override
            public void onResponse(int retCode, String retMsg, String json, int extend) {
                Object result = null;
                if (retCode == 0){
                    result = new Gson().fromJson(json, new TypeToken<List<Posts>>(){}.getType());
                }else {
                    result = new Gson().fromJson(readAsset("postListEx.json"), new TypeToken<List<Posts>>(){}.getType());
                }

                if (callback != null){
                    callback.onResult(retCode, retMsg, result, extend);
                }
            }
        });
    }



    //获取帖子详情
    public void fetchPostDetail(final AppRequestListener listener, int postid) {
        // Fetches one post together with its comments and likes; the listener receives a Posts
        // object, or null when parsing fails.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + AppContext.getInstance().getAccountInfo().getUserid());
        params.put("postid", "" + postid);
        params.put("key", "");

        // These logs, together with the two in the response handler, mark when the request starts,
        // when the reply arrives and when parsing ends.
        Log.e("time", "访问网关");

        AppServer.getInstance().sendVolleyRequestString(params, "http://api.square.example/post/getPostDetail", new StringResponseListener() {
            @Override
            public void onResponse(int retCode, String retMsg, String response) {
                Object obj = null;
                if (retCode == 0){
                    obj = response;
                }else {
                    // On failure the bundled postDetail_video.json is parsed instead, while the
                    // listener still receives the failing retCode.
                    obj = readAsset("postDetail_video.json");
                }

                Log.e("time", "得到响应");

                Posts postNew = parsePostDetail(obj);

                Log.e("time", "解析结果");

                if (listener != null){
                    listener.onAppRequest(retCode, retMsg, postNew);
                }
            }
        });
    }


    /**
     * Builds a Posts from a reply that holds the arrays "post", "comment" and "like". For example,
     * two comments and an empty like array give a Posts with two Comment objects and no Like
     * objects. Any missing array or field throws a JSONException, which is caught, so the method
     * returns null even if comments and likes were already parsed.
     */
    private Posts parsePostDetail(Object response) {
        Posts postNew = null;
        try {
            // Both callers pass either the response body or the asset text, which are Strings, so
            // the cast holds.
            JSONObject jobj = new JSONObject((String)response);
            JSONArray post = jobj.getJSONArray("post");    //解析帖子
            JSONArray comment = jobj.getJSONArray("comment");   //解析评论
            JSONArray like = jobj.getJSONArray("like");       //解析点赞的信息
            int commentCount = comment.length();
            ArrayList<Comment> comments = new ArrayList<Comment>();
            ArrayList<Like> likes = new ArrayList<Like>();
            for (int i = 0; i < commentCount; i++){
                JSONObject commItem = comment.getJSONObject(i);
                comments.add(new Comment(commItem.getInt("commentid"),
                        commItem.getString("contents"), commItem.getInt("userid"), commItem.getInt("touserid"),
                         commItem.getString("adddate"),  commItem.getString("nickname"),
                         commItem.getString("headpic"),  commItem.getString("tonickname")));
            }
            int likeCount = like.length();
            for (int i = 0; i < likeCount; i++){
                JSONObject likeItem = like.getJSONObject(i);
                likes.add(new Like(likeItem.getInt("userid"), likeItem.getString("nickname"), likeItem.getString("headpic")));
            }
            // Only the first element of "post" is used; an empty array throws here, and the method
            // then returns null.
            JSONObject postItemobj = post.getJSONObject(0);
            postNew = new Posts(postItemobj.getInt("postid"), postItemobj.getInt("userid"), postItemobj.getString("headpic"),
                    postItemobj.getString("nickname"), postItemobj.getString("title"), postItemobj.getString("theme"),
                    postItemobj.getString("contents"), postItemobj.getInt("file_type"), postItemobj.getString("file_url"),
                    postItemobj.getString("file_length"), postItemobj.getString("addtime"), postItemobj.getString("updatetime"),
                    postItemobj.getInt("likecnt"), postItemobj.getInt("commentcnt"), postItemobj.getInt("istop"),
                    postItemobj.getInt("islike"), postItemobj.getInt("iscollect"), comments, likes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postNew;
    }

    /**
     * Reads an asset file as UTF-8 and joins its lines with no separator, so line breaks are
     * dropped. It returns null when the file cannot be opened or read.
     */
    private String readAsset(String name){
        String jsonResult = null;
        try {
            InputStream is = AppContext.getInstance().getAssets().open(name);
            InputStreamReader isr = new InputStreamReader(is , "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = br.readLine()) != null){
                sb.append(line);
            }
            br.close();
            isr.close();
            jsonResult = sb.toString();
            return jsonResult;
        } catch (IOException e) {
            Log.e("getResult","读取json文件异常");
        }
        return jsonResult;
    }

    //创建一篇帖子
    public void createPost(Posts posts, final AppRequestListener listener) {
        // The user id sent here comes from the Posts object, not from the signed-in account, and
        // the listener only receives the code and message.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + posts.getUserid());
        params.put("title", posts.getTitle());
        params.put("contents", posts.getContents());
        params.put("file_type", "" + posts.getFile_type());
        params.put("file_url", posts.getFile_url());
        params.put("file_length", posts.getFile_length());
        params.put("themeid", posts.getThemeid() + "");
        params.put("key", "");
        AppServer.getInstance().sendVolleyRequestString(params, "http://api.square.example/post/createPost", new StringResponseListener() {
            @Override
            public void onResponse(int retCode, String retMsg, String response) {
                if (listener != null){
                    listener.onAppRequest(retCode, retMsg, null);
                }
            }
        });
    }

    //删除一篇帖子
    public void deletePost(int postid, final AppRequestListener listener) {
        // Only the post id is sent, and the response body is ignored.
        Map<String, String> params = new HashMap<String, String>();
        params.put("postid", postid + "");
        params.put("key", "");
        AppServer.getInstance().sendVolleyRequestString(params, "http://api.square.example/post/deletePost", new StringResponseListener() {
            @Override
            public void onResponse(int retCode, String retMsg, String response) {
                if (listener != null){
                    listener.onAppRequest(retCode, retMsg, null);
                }
            }
        });
    }

    //创建一条评论
    public void createComment(final AppRequestListener listener, Comment comment, int postid) {
        // file_type is sent as the Comment's string value as it stands, while createPost converts
        // its value to a string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", comment.getUserid() + "");
        params.put("touserid", comment.getTouserid() + "");
        params.put("postid", postid + "");
        params.put("contents", comment.getContents());
        params.put("file_type", comment.getFile_type());
        params.put("file_url", comment.getFile_url());
        params.put("file_length", comment.getFile_length());
        params.put("key", "");
        AppServer.getInstance().sendVolleyRequestString(params, "http://api.square.example/post/createComment", new StringResponseListener() {
            @Override
            public void onResponse(int retCode, String retMsg, String response) {
                Object result = null;
                if (retCode == 0){
                    // Only a successful reply is decoded into a Comment; on failure the listener
                    // receives null.
                    result = new Gson().fromJson(response, Comment.class);
                }
                if (listener != null){
                    listener.onAppRequest(retCode, retMsg, result);
                }
            }
        });
    }

    //删除一条评论
    public void deleteComment(final AppRequestListener listener, int commentid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("commentid", commentid + "");
        params.put("key", "");
        AppServer.getInstance().sendVolleyRequestString(params, "http://api.square.example/post/deleteComment", new StringResponseListener() {
            @Override
            public void onResponse(int retCode, String retMsg, String response) {
                if (listener != null){
                    listener.onAppRequest(retCode, retMsg, null);
                }
            }
        });
    }

    //判断是否已点赞
    public void checkLike(int postid, final AppRequestListener listener) {
        // Sends the current user and post id, but the response body is ignored, so the answer
        // reaches the listener only through retCode and retMsg.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + AppContext.getInstance().getAccountInfo().getUserid());
        params.put("postid", postid + "");
        params.put("key", "");
        AppServer.getInstance().sendVolleyRequestString(params, "http://api.square.example/post/isLike", new StringResponseListener() {
            @Override
            public void onResponse(int retCode, String retMsg, String response) {
                if (listener != null){
                    listener.onAppRequest(retCode, retMsg, null);
                }
            }
        });

    }

    //判断是否已收藏
    public void checkCollect(int postid, final AppRequestListener listener) {
        // Has the same shape as checkLike but calls the collect endpoint; again only retCode and
        // retMsg are passed on.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + AppContext.getInstance().getAccountInfo().getUserid());
        params.put("postid", postid + "");
        params.put("key", "");
        AppServer.getInstance().sendVolleyRequestString(params, "http://api.square.example/post/isCollect", new StringResponseListener() {
            @Override
            public void onResponse(int retCode, String retMsg, String response) {
                if (listener != null){
                    listener.onAppRequest(retCode, retMsg, null);
                }
            }
        });
    }
}

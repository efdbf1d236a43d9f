/*
 * Sends four account requests through the shared AppServer: profile update, password change,
 * logout and feedback. Each builds a map of string fields, posts it to a fixed endpoint, and
 * passes only the state code and message back to the caller's listener. The single instance is
 * created lazily on the first getInstance call.
 */
package com.valvivo.read.me.account;

import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.net.AppServer;
import com.valvivo.read.net.StringResponseListener;
import com.valvivo.read.util.DigestUtil;
import com.valvivo.read.util.SharedPreferencesHelper;

import java.util.HashMap;

public class  AccountApi {
    private static AccountApi instance;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AccountApi getInstance(){
        if(instance==null){
            instance=new AccountApi();
        }
        return instance;
    }
    public void updatePersonalInfo(AccountInfo info,final AppRequestListener listener){
        //更新个人信息
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("userid",info.getUserid()+"");
        map.put("headpic",info.getHeadpic());
        map.put("birthday",info.getBirthday());
        map.put("nickname",info.getNickname());
        map.put("gender",info.getGender());
        // The key is an MD5 digest of the user id followed by the headpic and a fixed suffix. A
        // null headpic joins the string as the text null.
        map.put("key", DigestUtil.md5(info.getUserid()+info.getHeadpic()+"YOUR_KEY_SALT"));
        // The result string is dropped. The listener gets the state and message with null data,
        // and may itself be null.
        AppServer.getInstance().sendVolleyRequestString(map, "http://api.service.example/main/updatePersonalInfo", new StringResponseListener() {
            @Override
            public void onResponse(int state, String message, String result) {
                if (listener != null) {
                    listener.onAppRequest(state, message, null);
                }
            }
        });
    }
    public void updatePassword(AccountInfo info,final AppRequestListener listener){
        //修改密码
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("userid",info.getUserid()+"");
        // The password goes through DigestUtil.sha1 rather than being sent as entered.
        map.put("password", DigestUtil.sha1(info.getPassword()));
        map.put("key", "");
        AppServer.getInstance().sendVolleyRequestString(map, "http://api.service.example/main/updatePassword", new StringResponseListener() {
            @Override
            public void onResponse(int state, String message, String result) {
                if (listener != null) {
                    listener.onAppRequest(state, message, null);
                }
            }
        });
    }
    public void logout(AccountInfo info,final AppRequestListener listener){
        //退出登录
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("userid",info.getUserid()+"");
        // The client id is read from shared preferences through the application context, and
        // defaults to "0" when none is stored.
        map.put("clientid", SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("clientid", "0"));
        map.put("key", "");
        // This callback works like the others: the result is discarded and a null listener is
        // skipped.
        AppServer.getInstance().sendVolleyRequestString(map, "http://api.service.example/main/logout", new StringResponseListener() {
            @Override
            public void onResponse(int state, String message, String result) {
                if (listener != null) {
                    listener.onAppRequest(state, message, null);
                }
            }
        });
    }
    public void submitFeedback(String feedback,final AppRequestListener listener){
        //意见反馈
        HashMap<String,String> map=new HashMap<String,String>();
        // The user id comes from the account held by AppContext rather than from a parameter, so
        // that account must be set before this is called.
        map.put("userid",AppContext.getInstance().getAccountInfo().getUserid()+"");
        map.put("appver", DigestUtil.getAppVersionName());
        map.put("client","1");
        map.put("contents",feedback);
        map.put("key", "");
        // Like the other requests, only state and message reach the listener, and the data is
        // always null.
        AppServer.getInstance().sendVolleyRequestString(map, "http://api.service.example/main/getFeedback", new StringResponseListener() {
            @Override
            public void onResponse(int state, String message, String result) {
                if (listener != null) {
                    listener.onAppRequest(state, message, null);
                }
            }
        });
    }


}

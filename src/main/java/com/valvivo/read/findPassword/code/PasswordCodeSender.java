/*
 * Asks the server to send a password-reset verification code to a phone number and passes the
 * outcome to the caller's listener. The request carries the phone, a timestamp value and a key. On
 * code 0 the JSON reply is parsed into an AccountInfo; on any other code the raw JSON string is
 * passed on unchanged.
 */
package com.valvivo.read.findPassword.code;

import android.content.Context;

import com.google.gson.Gson;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.net.AppServer;
import com.valvivo.read.net.StringResponseListener;
import com.valvivo.read.util.DigestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码时发送验证码
 */
public class PasswordCodeSender {

    public void requestCode(Context context, String phone, final AppRequestListener listener){
        Map< String, String> params = new HashMap< String, String>();
        params.put("phone", phone);
        String timeStamp = "SALT_PLACEHOLDER";
        String encPhone = phone+timeStamp;
        params.put("timestamp", timeStamp);
        // The key is the MD5 of the phone followed by the same timestamp value sent beside it, so
        // it is tied to both parameters.
        params.put("key", DigestUtil.md5Utf8(encPhone));
        String url = "http://ats.api.example/main/getCodePw";
        AppServer.getInstance().sendVolleyRequestString(params, url, new StringResponseListener() {
            @Override
            public void onResponse(int code, String message, String json) {
                // The result defaults to the raw string, so a listener gets an AccountInfo only
                // when code is 0 and must check the code before casting.
                Object result = json;
                if(code == 0){
                    result = new Gson().fromJson(json, AccountInfo.class);
                }
                if(listener!=null){
                    listener.onAppRequest(code, message, result);
                }
            }
        });
    }

}

/*
 * Fetches text with an HTTP GET and reports the outcome twice: once as the return value and once
 * through the listener callbacks. A path that does not start with "http" is appended to a fixed
 * base URL. Every path through get calls the listener, so setLoadListenner must be called before
 * any request.
 */
package com.duanqu.qupai.sdk.utils.http;

import android.util.Log;

import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 访问服务器的方法类
 */
@Instrumented
public class HttpClient {
    /**
     * Event code passed to onLoadError both for a non-200 status and for an IOException.
     */
    public static final int Error_HTTP = 10065;
    private static String BASE_URL = "http://cms.sdkhost.example/cms.manager/sdk.do?";

    /**
     * Callback pair used by get: onLoadEnd receives the response body and the status code as
     * cursor, which is always 200 here.
     */
    public interface LoadListenner {
        public void onLoadError(int event, Object param);
        public void onLoadEnd(Object message, int cursor);           
    }
    
    /**
     * @param loadListenner the loadListenner to set
     */
    public void setLoadListenner(LoadListenner loadListenner) {
        this.loadListenner = loadListenner;
    }
    
    public LoadListenner loadListenner;
    
    /**
     * get请求，获取数据
     * 
     * @Title: get
     * @param url
     * @return
     */
    public String get(String url) {
        // str is only filled after a 200 response is read, so the catch block passes the empty
        // string to onLoadError.
        String str="";
        try {
            String getUrl = getAbsoluteUrl(url);
            HttpGet get = new HttpGet(getUrl);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response=client instanceof org.apache.http.client.HttpClient?HttpInstrumentation.execute(client, get):client.execute(get);
            // Only exactly 200 counts as success. Any other status, including other 2xx codes,
            // goes to the error callback and returns "".
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Log.d("appinfo", "url"+url);
                str=EntityUtils.toString(response.getEntity());
                loadListenner.onLoadEnd(str, response.getStatusLine().getStatusCode());
                return str;
            }
            Log.d("appinfo", "url"+url);
            loadListenner.onLoadError(Error_HTTP, "");
            return "";
        } catch (IOException e) {
            loadListenner.onLoadError(Error_HTTP, str);
            e.printStackTrace();
            return "";
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        if (!relativeUrl.trim().startsWith("http")) {
            return BASE_URL + relativeUrl.trim();
        } else
            return relativeUrl;
    }
}

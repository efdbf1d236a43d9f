/*
 * Links the app to a page in a Tencent SDK WebView through one shared instance. initUtil must bind
 * a WebView before any handle method runs, since callJs posts to it, and releseResource drops both
 * references. handleUrl fills bracketed placeholders in page URLs. The handle methods pack their
 * arguments into a list that callJs turns into a javascript: URL loaded on the view's thread.
 */
package com.valvivo.read.util;

import android.content.Context;
import android.util.Log;

import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.tencent.smtt.sdk.WebView;
import com.valvivo.read.common.AppContext;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebViewUtil {

	/**
	 * 测试网址
	 */
	public static final String URL_TEST = "http://192.168.0.138:8026/Square/Info?uid="+AppContext.getInstance().getAccountInfo().getUserid()+"&client=1&appver=1.0&themeid=14";

	/**
	 * url中包含的参数关键字段
	 */
	public static final String URL_PARAMS_UID = "[uid]";
	public static final String URL_PARAMS_VERSION = "[appver]";
	public static final String URL_PARAMS_CLIENT = "[client]";
	public static final String URL_PARAMS_PUBLICID = "[publicid]";
	public static final String URL_PARAMS_ORDER = "[issubscribe]";
	
	private WebView webView;
	private Context context;
	
	private static WebViewUtil instance;
	
	private WebViewUtil()
	{
		
	}
	
	public static WebViewUtil getInstance()
	{
		// Created on first call; later calls return the same object, so the bound WebView is
		// shared by every caller.
		if (instance == null) {
			instance = new WebViewUtil();
		}
		return instance;
	}
	
	/**
	 * 初始化
	 */
	public void initUtil(WebView webView, Context context)
	{
		this.webView = webView;
		this.context = context;
	}
	
	/**
	 * 释放资源
	 */
	public void releseResource()
	{
		webView = null;
		context = null;
		
	}
	
	/**
	 * 处理url,将"[]"中的内容替换为正常参数
	 */
	public String handleUrl(String oldUrl,Map<String, String> replaceMap)
	{
		Log.e("handleUrl", "oldUrl = "+oldUrl);
		
		// Caller entries are applied first, so a map key of "[client]", "[appver]" or "[uid]" wins
		// over the defaults below; "[publicid]" and "[issubscribe]" get values only from the map.
		if (replaceMap != null) {
			Iterator iterator = replaceMap.keySet().iterator();
			while (iterator.hasNext()) {
				String childUrl = (String) iterator.next();
				String childValue = replaceMap.get(childUrl);
				oldUrl = oldUrl.replace(childUrl, childValue);
			}
		}
		
		// Each replace swaps every occurrence: with an empty map, "?uid=[uid]&client=[client]"
		// becomes "?uid=" plus the user id and "&client=1".
		oldUrl = oldUrl.replace(URL_PARAMS_CLIENT, "1");
		oldUrl = oldUrl.replace(URL_PARAMS_VERSION, DigestUtil.getAppVersionName());
		oldUrl = oldUrl.replace(URL_PARAMS_UID, AppContext.getInstance().getAccountInfo().getUserid()+"");
		
		Log.e("handleUrl", "newUrl = "+oldUrl);
		
		return oldUrl;
	}
	
	/*--------------------------------java调用js函数-----------------------------------------*/
	/**
	 * 对javascript进行call back
	 */
	private void callJs(String funcName, List<String> params)
	{
		// For funcName "f" and params "a" and "50%", the result is javascript:f("a","50%25"); an
		// empty list gives javascript:f().
		final StringBuilder builder = new StringBuilder("javascript:" + funcName + "(");
		// A null element is turned into the text "null" by String.valueOf and reaches the script
		// as a quoted string.
		for (int i = 0; i < params.size(); i++)
		{
			// Each value goes in as a quoted JS string, its "%" escaped, since the javascript: URL is
			// percent-decoded before it runs.
			builder.append(JSONObject.quote(String.valueOf(params.get(i))).replace("%", "%25"));
			if(i!=params.size() - 1)
			{
				builder.append(",");
			}
		}
		builder.append(")");
		
		Log.e("JSCallBack", builder.toString());
		
		webView.post(new Runnable()
		{
			public void run()
			{
				WebView view = webView;
				String url = builder.toString();
				// Only an android.webkit.WebView goes through WebviewInstrumentation.loadUrl; any
				// other view loads the URL itself.
				if (!((Object) view instanceof android.webkit.WebView))
					view.loadUrl(url);
				else
					WebviewInstrumentation.loadUrl((android.webkit.WebView)(Object) view, url);
			}
		});
	}

	/**
	 * 处理添加扩展书籍
	 */
	public void handleAddExtBooks(String userId, String tagIds)
	{
		// The script receives tagIds first and userId second, the reverse of this method's
		// parameter order.
		List<String> params  = new ArrayList<String>();
		params.add(tagIds);
		params.add(userId);
		callJs("handleAddExtBooks", params);
	}
	
	/**
	 * 处理提问
	 */
	public void handleRespHDQuestion(String editstatus,String hdquesid,String isbook,String name,String seronline,String seruid,String status)
	{
		List<String> params  = new ArrayList<String>();
		params.add(editstatus);
		params.add(hdquesid);
		params.add(isbook);
		params.add(name);
		params.add(seronline);
		params.add(seruid);
		params.add(status);
		callJs("handleRespHDQuestion", params);
	}
	
	/**
	 * 处理加入主题
	 */
	public void handleJoinTheme(String booid,String booname,String editstatus,String logoid,String qvalue,String seruid)
	{
		List<String> params  = new ArrayList<String>();
		params.add(booid);
		params.add(booname);
		params.add(editstatus);
		params.add(logoid);
		params.add(qvalue);
		params.add(seruid);
		callJs("handleJoinTheme", params);
	}
	
	/**
	 * 处理评论书籍
	 */
	public void handleCommentBook(String booid,String content,String ext)
	{
		// The comment text may hold quotes or percent signs; callJs quotes and escapes each value,
		// so it arrives as one string.
		List<String> params  = new ArrayList<String>();
		params.add(booid);
		params.add(content);
		params.add(ext);
		callJs("handleCommentBook", params);
	}
	
	
}

/*
 * Wraps the public-account server calls: the account list, paged messages, account details and
 * subscribe. Each method builds a parameter map, sends it through AppServer, and in the response
 * callback parses the JSON data with Gson. It then hands the status, the result text and the
 * parsed object to the caller's listener, and does nothing when that listener is null. The manager
 * itself is a lazily created singleton with no state beyond its instance.
 */
package com.valvivo.read.service.publicaccount;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.entity.GetuiMessage;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.net.AppServer;
import com.valvivo.read.net.ExtendedResponseListener;
import com.valvivo.read.net.ResultCallback;
import com.valvivo.read.net.StringResponseListener;
import com.valvivo.read.service.entity.PublicAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicAccountManager {

	private static PublicAccountManager instance;

	private PublicAccountManager() {

	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static PublicAccountManager getInstance() {
		if (instance == null) {
			instance = new PublicAccountManager();
		}
		return instance;
	}

	/**
	 * 获取公众号列表
	 */
	public void getPublicList(final AppRequestListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The user id comes from the account held by AppContext at the moment of the call.
		params.put("userid", "" + AppContext.getInstance().getAccountInfo().getUserid());
		params.put("key", "");
		AppServer.getInstance().sendVolleyRequestString(params, "http://api.kidsapp.example/message/publicsGetList",
				new StringResponseListener() {
					@Override
					public void onResponse(int status, String result, String data) {
						List<PublicAccount> publicList = null;
						if (status == 0) {
							// The TypeToken subclass keeps the generic type List<PublicAccount>,
							// which erasure would otherwise lose, so Gson builds PublicAccount
							// elements.
							publicList = new Gson().fromJson(data, new TypeToken<List<PublicAccount>>() {
							}.getType());
						} else {
							// 网络异常
							Log.e("ServiceViewModel", "getPublicList failed");
						}
						if (listener != null) {
							// On failure the listener gets a null list together with the status.
							listener.onAppRequest(status, result, publicList);
						}
					}
				});
	}
	
	/**
	 * 获取公共消息列表
	 */
	public void getPublicMsgs(int publicId, int nextId, int fetchNum, final ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + AppContext.getInstance().getAccountInfo().getUserid());
		params.put("publicid", "" + publicId);
		params.put("fetchnum", "" + fetchNum);
		// The caller's cursor is sent as-is, so -1 asks for the first page.
		params.put("nextid", "" + nextId);
		params.put("key", "");
		// This send method's listener also yields the server's next cursor, which is passed
		// through unchanged.
		AppServer.getInstance().sendVolleyRequestStringFriend(params, "http://api.kidsapp.example/message/publicsMessageGetlist",
				new ExtendedResponseListener() {
					@Override
					public void onResponse(int status, String result, String data, int newNextId) {
						if (status != 0) {
							// Clearing data makes Gson.fromJson return null, which is then
							// replaced by an empty list, so callers always get a non-null list.
							data = null;
							// 网络异常
							Log.e("ServiceViewModel", "getPublicMsgs failed");
						}
						List<GetuiMessage> msgList = new Gson().fromJson(data,
								new TypeToken<List<GetuiMessage>>() {
								}.getType());
						if (msgList == null) {
							msgList = new ArrayList<GetuiMessage>();
						}
						if (callback != null) {
							// newNextId is forwarded even when the status reports failure.
							callback.onResult(status, result, msgList, newNextId);
						}
					}
				});
	}

	/**
	 * 获取公众号详情
	 */
	public void getPublicDetail(int publicId, final AppRequestListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The detail request carries no user id, unlike the other calls.
		params.put("publicid", "" + publicId);
		params.put("key", "");
		AppServer.getInstance().sendVolleyRequestString(params, "http://api.kidsapp.example/message/publicsGetdetail",
				new StringResponseListener() {
					@Override
					public void onResponse(int status, String result, String data) {
						PublicAccount publicAccount = null;
						if (status == 0) {
							// Parses the full PublicAccount; PublicAccountInfoActivity copies only
							// the description and province from it.
							publicAccount = new Gson().fromJson(data, PublicAccount.class);
						} else {
							// 网络异常
							Log.e("ServiceViewModel", "getPublicDetail failed");
						}
						if (listener != null) {
							listener.onAppRequest(status, result, publicAccount);
						}
					}
				});
	}

	/**
	 * 公共订阅
	 */
	public void likePublic(int publicId, final AppRequestListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + AppContext.getInstance().getAccountInfo().getUserid());
		params.put("publicid", "" + publicId);
		params.put("key", "");
		AppServer.getInstance().sendVolleyRequestString(params, "http://api.kidsapp.example/message/publicsCreatelike",
				new StringResponseListener() {
					@Override
					public void onResponse(int status, String result, String data) {
						if (listener != null) {
							// No data is parsed here; only the status and the result text reach
							// the listener, which the info screen shows as a toast.
							listener.onAppRequest(status, result, null);
						}
					}
				});
	}

}

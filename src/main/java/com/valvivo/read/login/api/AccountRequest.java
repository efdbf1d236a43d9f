/*
 * Wraps three account calls: login, updating the push client id, and updating the q1 and q2
 * values. Each call builds a parameter map, sends it through AppServer, and reports the code and
 * message to the listener, if one was given. Only login parses a body, into an AccountInfo, and
 * only login sends a computed MD5 key.
 */
package com.valvivo.read.login.api;

import android.content.Context;

import com.google.gson.Gson;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.net.AppServer;
import com.valvivo.read.net.StringResponseListener;
import com.valvivo.read.util.DigestUtil;
import com.valvivo.read.util.UtilsLog;

import java.util.HashMap;

public class AccountRequest {

	public AccountRequest() {
		super();
	}

	/**
	 * @param clientId 个推客户端id
	 */
	public void login(final Context context, final String account, final String password,
			final String clientId, final AppRequestListener listener) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		// The password is sent only as its SHA-1 digest, and the same digest feeds the key below.
		params.put("password", DigestUtil.sha1(password));
		params.put("clientid", clientId);
		params.put("appver", DigestUtil.getAppVersionName());
		params.put("client", "1");
		params.put("timestamp", "TIMESTAMP_SALT_PLACEHOLDER");
		// The key is the MD5 of account, password digest and timestamp joined in that order;
		// changing any part or the order changes the key.
		StringBuilder builder = new StringBuilder();
		builder.append(account).append(DigestUtil.sha1(password))
				.append("TIMESTAMP_SALT_PLACEHOLDER");
		params.put("key", DigestUtil.md5Utf8(builder.toString()));

		AppServer.getInstance().sendVolleyRequestString(params, "http://api.app.example/main/login",
				new StringResponseListener() {

					@Override
					public void onResponse(int responseCode,
							String responseMsg, String response) {
						Object obj = response;
						// Codes 0 and 3 both carry an AccountInfo body; other codes pass the raw
						// string through.
						if (responseCode == 0 || responseCode == 3) {
							Gson gson = new Gson();
							UtilsLog.i("login", "result = " + response);
							obj = gson
									.fromJson(response, AccountInfo.class);
							UtilsLog.i("login",
									"obj.uid = " + ((AccountInfo) obj).getUserid() + "\n"
											+ "obj.name = " + ((AccountInfo) obj).getNickname()
											+ "\n" + "obj.isFirst = "
											+ ((AccountInfo) obj).getIsFirst());

						}
						if (listener != null) {
							listener.onAppRequest(responseCode, responseMsg, obj);
						}
					}

				});
	}


	public void updateClientId(final String clientId,
			final AppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Reads the user id from the account held in AppContext at the time of the call.
		params.put("userid", "" + AppContext.getInstance().getAccountInfo()
				.getUserid());
		params.put("clientid", clientId);
		params.put("key", "");

		AppServer.getInstance().sendVolleyRequestString(params,
				"http://api.app.example/main/updateClientID",
				new StringResponseListener() {

					@Override
					public void onResponse(int responseCode,
							String responseMsg, String response) {
						// No body is parsed; the listener gets null as the result whatever the
						// code.
						if (listener != null) {
							listener.onAppRequest(responseCode, responseMsg,
									null);
						}
					}

				});
	}

	
	public void updateQuestion(final AccountInfo info, final AppRequestListener listener){
		HashMap<String, String> params = new HashMap<String, String>();
		// The user id is taken from the passed info, not from AppContext, unlike updateClientId.
		params.put("userid", ""+info.getUserid());
		params.put("q1", info.getQ1());
		params.put("q2", info.getQ2());
		params.put("key", "");

		AppServer.getInstance().sendVolleyRequestString(params,
				"http://api.app.example/main/updateQuestion",
				new StringResponseListener() {

					@Override
					public void onResponse(int responseCode,
							String responseMsg, String response) {
						if (listener != null) {
							listener.onAppRequest(responseCode, responseMsg,
									null);
						}
					}

				});
	}
}

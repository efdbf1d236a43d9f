/*
 * Builds the form parameters for two registration calls, sends them as string requests through the
 * shared AppServer singleton, and turns each reply into one model object for the caller's
 * AppRequestListener. On code 0 the JSON body is parsed for a single field. On any other code the
 * raw result string is passed through unchanged. A parse failure leaves the code at 0 but makes
 * the model null. A null listener is allowed and simply receives nothing.
 */
package com.valvivo.read.register.api;

import android.content.Context;

import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.net.AppServer;
import com.valvivo.read.net.StringResponseListener;
import com.valvivo.read.util.DigestUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterApi {

	public void requestVerificationCode(Context context,
			String phoneNumber,
			final AppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneNumber);
		params.put("timestamp", "REQUEST_SECRET");
		// The key is derived from the same phone string sent in the phone field, so the two always
		// correspond.
		params.put("key", DigestUtil.md5Utf8(phoneNumber + "REQUEST_SECRET"));
		String url = "http://api.app.example/main/getCode";
		AppServer.getInstance().sendVolleyRequestString(params, url,
				new StringResponseListener() {

					@Override
					public void onResponse(int code, String message, String result) {
						// Defaults to the raw result so that non-zero codes still hand the
						// server's text to the listener.
						Object model = result;
						
						if (code == 0) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								// On success the model is the "code" string, which the first
								// registration step stores and later compares against what the
								// user types.
								model = jsonObject.getString("code");
							} catch (JSONException e) {
								// Code stays 0 here while the model is null, so callers that cast
								// the result must expect null.
								model = null;
								e.printStackTrace();
							}
						}
						
						if (listener != null) {
							listener.onAppRequest(code, message, model);
						}
					}
					
				});

	}

	public void registerAccount(Context context,
			AccountInfo accountInfo,
			final AppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", accountInfo.getPhone());
		// Only the SHA-1 digest goes into the request; the plain password stays untouched inside
		// accountInfo.
		params.put("password", DigestUtil.sha1(accountInfo.getPassword()));
		params.put("nickname", accountInfo.getNickname());
		params.put("gender", accountInfo.getGender());
		params.put("birthday", accountInfo.getBirthday());
		params.put("q1", accountInfo.getQ1());
		params.put("q2", accountInfo.getQ2());
		params.put("q3", accountInfo.getQ3());
		params.put("timestamp", "REQUEST_SECRET");
		// Like the verification request, the key is built from the phone, which matches the
		// account field above.
		params.put("key", DigestUtil.md5Utf8(accountInfo.getPhone() + "REQUEST_SECRET"));
		String url = "http://api.app.example/main/register";
		AppServer.getInstance().sendVolleyRequestString(params, url,
				new StringResponseListener() {

					@Override
					public void onResponse(int code, String message, String result) {
						Object model = result;
						if (code == 0) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								// The uid is boxed as an Integer, which is the type the fifth step
								// casts the result to.
								model = jsonObject.getInt("uid");
							} catch (JSONException e) {
								model = null;
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.onAppRequest(code, message, model);
						}
					}

				});
	}
}

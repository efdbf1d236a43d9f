/*
 * Fetches the main configuration record from the server. The request sends the app version and
 * client type, and on code 0 the JSON body is parsed into a MainWay with Gson. The response code,
 * the message and the result then go to the listener, if one was given.
 */
package com.valvivo.read.loading.api;

import com.google.gson.Gson;
import com.valvivo.read.loading.entity.MainWay;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.net.AppServer;
import com.valvivo.read.net.StringResponseListener;
import com.valvivo.read.util.DigestUtil;

import java.util.HashMap;

public class MainWayRequest {

	public void request(final AppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appver", DigestUtil.getAppVersionName());
		params.put("client", "1");
		params.put("key", "");
		AppServer.getInstance().sendVolleyRequestString(params, "http://api.app.example/pub/getMainWay",
				new StringResponseListener() {

					@Override
					public void onResponse(int responseCode,
							String responseMsg, String response) {
						// On any nonzero code the raw response string is passed through unparsed,
						// so callers must check the code before casting.
						Object obj = response;
						if (responseCode == 0) {
							Gson gson = new Gson();
							obj = gson
									.fromJson(response, MainWay.class);
						}
						if (listener != null) {
							listener.onAppRequest(responseCode, responseMsg, obj);
						}
					}

				});
	}
}

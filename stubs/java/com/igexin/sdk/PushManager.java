// Stand-in for Getui push (com.igexin.sdk): a plain stand-in, called members only.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * initialize hands the app's push receiver (GetuiReceiver, named here) a client id with action
 * 10002. The id is made once and kept in the preferences file "getui_stand_in".
 */
public class PushManager {
    private static final String RECEIVER = "com.valvivo.read.common.receiver.GetuiReceiver";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        Intent intent = new Intent().setClassName(context, RECEIVER);
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return true;
    }
}

/*
 * Handles push-service broadcasts of two kinds: message payloads and client-id reports. Payload
 * text gathers in a shared static buffer and is parsed as JSON whose "result" field Gson turns
 * into a GetuiMessage. The message is reported to the server, filtered by GetuiMessageUtils, saved
 * to the database and shown as a notification. The buffer is then reset and a new-message event is
 * posted. Client ids are compared with the one in shared preferences, and a change is stored and
 * announced on the EventBus.
 */
package com.valvivo.read.common.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.read.MainActivity;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.common.entity.GetuiMessage;
import com.valvivo.read.db.DbHelper;
import com.valvivo.read.home.api.BookApi;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.util.GetuiMessageUtils;
import com.valvivo.read.util.SharedPreferencesHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiReceiver extends BroadcastReceiver {
    //没有被用户点开的信息数
    public static int mNewNum = 0;

    public static final int NOTIFY_ID = 0;
    /**
     * Static, so it is shared by every receiver instance; text stays here until the payload is
     * processed or rejected, when it is emptied.
     */
    public static StringBuilder payloadData = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // Action 10001 carries a pushed message and 10002 a client id; any other action is
        // ignored.
        switch (bundle.getInt("action")) {
            /**推送的信息*/
            case 10001:

                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // The task and message ids go back to the push service with code 90001; the
                // boolean result is only printed.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null) {
                    String data = new String(payload);

                    Log.d("GetuiSdkDemo", "receiver payload : " + data);
                    // Appending means the JSON parse below covers whatever is still in the buffer
                    // plus this payload.
                    payloadData.append(data);
                    try{
                        JSONObject jsonObj =new JSONObject(payloadData.toString());
                        // The "result" value is read as a string and parsed a second time by Gson
                        // in parseMsg, so it must itself hold the message JSON.
                        GetuiMessage message = parseMsg(jsonObj.getString("result"));

                        BookApi api = new BookApi();
                        // The state update is asynchronous and is sent before the filter check, so
                        // rejected messages are reported as well; the listener only logs on status
                        // 0.
                        api.updatePushMessageState(message.getPmid(), new AppRequestListener() {
                            @Override
                            public void onAppRequest(int statusCode, String message, Object data) {
                                if(statusCode == 0){
                                    Log.e("getuireceiver", "更新消息状态成功");
                                }
                            }
                        });

                        // When the message is rejected, the buffer is cleared here because the
                        // break jumps past the reset and the new-message event below. A rejected
                        // message is therefore neither saved nor announced.
                        if(!GetuiMessageUtils.prepareMessage(message)) {
                            payloadData.setLength(0);
                            break;
                        }
                        //保存到数据库
                        try {
                            // If saving throws DbException the notification is skipped, but the
                            // buffer reset and new-message event below still run.
                            DbHelper.getDB(AppContext.getInstance()).save(message);
                            showNotify(R.drawable.ic_launcher, message);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }catch(JSONException e){
                        // After a JSON error the buffer is still cleared and the new-message event
                        // is still posted.
                        e.printStackTrace();
                    }

                    payloadData.setLength(0);
                    EventBus.getDefault().post(new AppEvent(AppEvent.GETUI_NEW_MESSAGE));
                }

                break;
            /*接收到clientid*/
            case 10002:
                String cid = bundle.getString("clientid");

                Log.d("GetuiSdkDemo", "receiver clientid : " + cid);

                SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(AppContext.getInstance());
                // "0" is the default when no id is stored yet; for example stored "0" and a new id
                // "abc" take the else branch, saving "abc" and setting update_clientid to true.
                String client_id = sp.getString("clientid", "0");
                if(client_id.equals(cid)){
                    sp.setBoolean("update_clientid", false);
                }
                else{
                    sp.setString("clientid", cid);
                    sp.setBoolean("update_clientid", true);
                    Log.d("GetuiSdkDemo", "need update to:"+cid);
                    // The new client id travels to EventBus subscribers in an update-client-id
                    // event under the "clientid" key.
                    Map<Object, Object> map = new HashMap<Object, Object>();
                    map.put("clientid", cid);
                    EventBus.getDefault().post(
                            new AppEvent(AppEvent.ACTION_UPDATE_CLIENTID, map));
    			}
                break;
            default:
                break;
        }
    }


    /**
     * 解析消息
     */
    private GetuiMessage parseMsg(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, GetuiMessage.class);
    }

    /**
     * 显示通知
     */
    @SuppressWarnings("deprecation")
    private void showNotify(int icon, GetuiMessage message) {
        // The count rises before the foreground check, so messages that arrive while the app is on
        // top still count: two in the foreground and one more in the background give the title
        // "您有3条新的消息".
        mNewNum++;

        AppContext ctx = AppContext.getInstance();
        if (ctx.isTopActivity())
            return;

        // 实例化通知
        String title = message.getTitle() == null ? "" : message.getTitle();

        CharSequence tickerText = title;
        // 通知显示的时间
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);

        // Plain assignment replaces any flags; auto-cancel removes the notification when it is
        // tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 向通知添加声音和振动效果
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.contentView = null;

        /**
         * 点击通知栏，重新开始。
         */
        Intent intent = new Intent(ctx, MainActivity.class);
        // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
        // 必须设置通知标题
        notification = Notification.Builder.recoverBuilder(ctx, notification)
                .setContentTitle("您有" + mNewNum + "条新的消息").setContentText(title).setContentIntent(pIntent).build();

        // Every notification uses the same NOTIFY_ID, so each one replaces the last, and the
        // running count in the title stands for all of them.
        NotificationManager notificationManager = ctx.getNotificationManager();
        // 发动通知
        notificationManager.notify(NOTIFY_ID, notification);
    }
}

// Stand-in for ShareSDK (cn.sharesdk): sign-in and share service, a plain stand-in that lets the code run; called members only.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * A sign-in platform. showUser completes on the main thread with action 8 and the platform's user:
 * the id is the system property sharesdk.&lt;NAME&gt;.userId, else the platform's demo id.
 */
public abstract class Platform {
    private final String name;
    private final String demoUserId;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context, String name, String demoUserId) {
        this.name = name;
        this.demoUserId = demoUserId;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                db.userId = System.getProperty("sharesdk." + name + ".userId", demoUserId);
                db.userName = name + " user " + db.userId;
                db.userIcon = "";
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", db.userId);
                res.put("nickname", db.userName);
                if (listener != null) {
                    listener.onComplete(Platform.this, 8, res);
                }
            }
        });
    }

    public void removeAccount() {
        db.userId = null;
        db.userName = null;
        db.userIcon = null;
    }

    /** The content shared on a platform. */
    public static class ShareParams {
        private final Map<String, Object> content;

        public ShareParams(Map<String, Object> content) {
            this.content = new HashMap<String, Object>(content);
        }

        public void setImageUrl(String imageUrl) {
            content.put("imageUrl", imageUrl);
        }
    }
}

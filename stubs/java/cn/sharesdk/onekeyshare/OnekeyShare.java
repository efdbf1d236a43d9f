// Stand-in for ShareSDK (cn.sharesdk): sign-in and share service, a plain stand-in that lets the code run; called members only.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

/** The share dialog: show hands the content, as ShareParams, to the callback once per platform. */
public class OnekeyShare {
    private final Map<String, Object> content = new HashMap<String, Object>();
    private ShareContentCustomizeCallback callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        content.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        content.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        content.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        content.put("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        content.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        content.put("url", url);
    }

    public void setComment(String comment) {
        content.put("comment", comment);
    }

    public void setSite(String site) {
        content.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        content.put("siteUrl", siteUrl);
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows no dialog and shares nothing, unlike ShareSDK's OnekeyShare; it only hands Wechat,
     * QZone and QQ, in turn, their own copy of the content through the callback.
     */
    public void show(Context context) {
        Platform[] platforms = {new Wechat(context), new QZone(context), new QQ(context)};
        for (Platform platform : platforms) {
            Platform.ShareParams params = new Platform.ShareParams(content);
            if (callback != null) {
                callback.onShare(platform, params);
            }
        }
    }
}

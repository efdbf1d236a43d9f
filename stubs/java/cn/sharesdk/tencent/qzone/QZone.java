// Stand-in for ShareSDK (cn.sharesdk): sign-in and share service, a plain stand-in that lets the code run; called members only.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone(Context context) {
        super(context, NAME, "qz-demo-0001");
    }
}

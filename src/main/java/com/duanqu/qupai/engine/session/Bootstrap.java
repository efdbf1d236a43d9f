package com.duanqu.qupai.engine.session;

import android.content.Context;

/**
 * Sets up the video session of a screen.
 */
public class Bootstrap {

    public static VideoSessionClient getVideoSessionClient(Context context) {
        return new VideoSessionClient(context);
    }
}

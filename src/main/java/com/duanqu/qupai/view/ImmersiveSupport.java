package com.duanqu.qupai.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Full-screen helper for the SDK's screens: hides the system bars while the window has focus.
 */
public class ImmersiveSupport {

    public static void attachBaseContext(Activity activity, Context context) {
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}

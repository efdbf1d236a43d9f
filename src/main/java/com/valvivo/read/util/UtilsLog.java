/*
 * Static pass-through to the platform log, at info and error level.
 */
package com.valvivo.read.util;

import android.util.Log;

/**
 * The app's log.
 */
public class UtilsLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Reads a media file's duration in milliseconds with a temporary MediaPlayer that is released
 * before returning. The context and URI variant returns 0 when no player can be created; the File
 * variant returns -1 when preparing fails.
 */
package com.duanqu.qupai.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.IOException;

public class MediaFileUtils {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static int getDuration(Context context, String path) {
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(path));
        if(mp == null) return 0;
        int duration = mp.getDuration();
        mp.release();
        return duration;
    }

    public static int getDuration(File f) {
        int duration = -1;
        MediaPlayer mp = new MediaPlayer();
        try {
            // prepare runs synchronously, so getDuration is valid right after it.
            mp.setDataSource(f.getAbsolutePath());
            mp.prepare();
        } catch (IOException ignored) {
            mp.release();
            return duration;
        }
        duration = mp.getDuration();
        mp.release();
        return duration;
    }

}

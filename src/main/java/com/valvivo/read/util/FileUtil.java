package com.valvivo.read.util;

import android.content.Intent;
import android.net.Uri;

import com.valvivo.read.common.AppContext;

import java.io.File;

/**
 * File helpers that need the app.
 */
public class FileUtil {

    /**
     * Asks the media scanner to add the file, so gallery queries list it.
     */
    public static void scanFile(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        AppContext.getInstance().sendBroadcast(intent);
    }
}

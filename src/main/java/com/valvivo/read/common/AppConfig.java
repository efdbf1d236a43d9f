package com.valvivo.read.common;

import android.os.Environment;

/**
 * Fixed settings: the app's folders on external storage and the upload policy's expiry.
 */
public class AppConfig {

    private static final String ROOT = Environment.getExternalStorageDirectory() + "/read/";

    /**
     * Folders end in "/": a file name is appended to them.
     */
    public static final String SQUARE_IMAGE = ROOT + "image/";
    public static final String SQUARE_IMAGE_COMPRESS = ROOT + "compress/";
    public static final String SQUARE_AUDIO = ROOT + "audio/";
    public static final String SQUARE_VIDEO = ROOT + "video/";

    /**
     * Where a recorded video and its thumbnail are moved to.
     */
    public static final String VIDEOPATH = SQUARE_VIDEO + "video.mp4";
    public static final String THUMBPATH = SQUARE_VIDEO + "thumb.jpg";

    /**
     * Expiry of the UpYun upload policy, in Unix seconds: one day after the class is loaded.
     */
    public static final long EXPIRATION = System.currentTimeMillis() / 1000 + 24 * 60 * 60;

    /**
     * Whether the video recorder shows its guide; it shows once per process.
     */
    public static boolean isGuideShow = true;
}

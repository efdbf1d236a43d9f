package com.duanqu.qupai.uil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Image loader options of the SDK. */
public class UILOptions {

    /** Local pictures: kept in memory, not copied to the disk cache. */
    public static final DisplayImageOptions LOCAL = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .build();
}

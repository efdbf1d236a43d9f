package com.valvivo.read.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valvivo.read.R;

/**
 * Image loader options shared by the screens.
 */
public class DisplayImageOptionsHelper {

    /**
     * The default icon stands in while loading, for an empty url and on failure.
     */
    public static DisplayImageOptions getDefaultOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.defaulticon)
                .showImageOnLoading(R.drawable.defaulticon).showImageOnFail(R.drawable.defaulticon)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}

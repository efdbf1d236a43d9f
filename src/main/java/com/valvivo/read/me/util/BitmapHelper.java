package com.valvivo.read.me.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valvivo.read.common.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading, saving and shrinking bitmaps.
 */
public class BitmapHelper {

    /**
     * Longest side of a compressed image, in pixels.
     */
    private static final int MAX_SIZE = 1080;

    public static Bitmap loadRawBitmap(Context context, int resId) {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG; false if the file could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes a copy scaled down to at most MAX_SIZE pixels a side into SQUARE_IMAGE_COMPRESS and
     * returns its path; the original path when the image cannot be read.
     */
    public static String compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File dir = new File(AppConfig.SQUARE_IMAGE_COMPRESS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String compressPath = AppConfig.SQUARE_IMAGE_COMPRESS + new File(path).getName();
        saveBitmap(bitmap, compressPath);
        bitmap.recycle();
        return compressPath;
    }
}

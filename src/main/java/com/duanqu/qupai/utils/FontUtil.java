package com.duanqu.qupai.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Inflates the SDK's layouts; they carry their fonts in their own text styles. */
public class FontUtil {

    public static View applyFontByInflate(Context context, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layout, root, attachToRoot);
    }

    public static View applyFontByInflate(Context context, int layout, ViewGroup root) {
        return applyFontByInflate(context, layout, root, root != null);
    }
}

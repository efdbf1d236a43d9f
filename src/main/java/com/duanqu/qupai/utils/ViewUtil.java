package com.duanqu.qupai.utils;

import android.view.View;

public class ViewUtil {

    /** Draws the view above its siblings and lays the parent out again in the new order. */
    public static void bringToFront(View view) {
        view.bringToFront();
        if (view.getParent() instanceof View) {
            ((View) view.getParent()).requestLayout();
            ((View) view.getParent()).invalidate();
        }
    }
}

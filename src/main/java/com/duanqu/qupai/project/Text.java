package com.duanqu.qupai.project;

import android.text.Layout;

/** A text to render into a scene picture: the words, their colours and their alignment. */
public class Text {

    public String text;
    public int textColor;
    public int textStrokeColor;
    public Layout.Alignment textAlignment;

    public Layout.Alignment getTextAlignment() {
        return textAlignment;
    }
}

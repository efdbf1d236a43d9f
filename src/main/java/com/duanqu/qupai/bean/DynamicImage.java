package com.duanqu.qupai.bean;

import android.graphics.Color;

import java.io.Serializable;
import java.util.List;

/**
 * The config of a sticker (type 1, 2) or a sticker with text (type 0), laid out on a 640 wide
 * canvas: content size w x h centred at x, y and turned by a degrees; the text box (tWidth x
 * tHeight centred at tLeft, tTop) with its font, colours, angle and size; the text shown from
 * tBegin to tEnd of an animation of du seconds made of the blocks in timeArry; pExtend lets the
 * sticker be played longer than du.
 */
public class DynamicImage implements Serializable {

    public int type;
    public String n;
    public float w;
    public float h;
    public float x;
    public float y;
    public float a;
    public String tFont;
    /** #RRGGBB or #AARRGGBB. */
    public String tColor;
    public String tStrokeColor;
    public float strokeWidth;
    public float tAngle;
    public float tSize;
    public String pText;
    public float tWidth;
    public float tHeight;
    public float tLeft;
    public float tTop;
    public float tBegin;
    public float tEnd;
    public float du;
    public List<FrameTime> timeArry;
    public boolean pExtend;

    public int getTextColor() {
        return tColor == null ? Color.WHITE : Color.parseColor(tColor);
    }

    public int getTextStrokeColor() {
        return tStrokeColor == null ? Color.BLACK : Color.parseColor(tStrokeColor);
    }
}

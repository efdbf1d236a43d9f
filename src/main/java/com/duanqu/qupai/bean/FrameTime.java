package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 * One block of a sticker animation, in seconds: its frames' span and how short or long the block
 * may be played (maxTime 0: no limit); shrink lets the block be played shorter than its frames.
 */
public class FrameTime implements Serializable {

    public float beginTime;
    public float endTime;
    public float minTime;
    public float maxTime;
    public boolean shrink;
}

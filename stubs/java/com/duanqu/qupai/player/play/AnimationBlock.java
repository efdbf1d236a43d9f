// Stand-in for the video SDK's animation player (com.duanqu.qupai.player.play): a plain stand-in, called members only.
package com.duanqu.qupai.player.play;

/** A block of an animation in milliseconds: its frames' span and how short or long it may play. */
public class AnimationBlock {

    public final long begin;
    public final long end;
    public final long min;
    public final long max;
    public final boolean shrink;

    public AnimationBlock(long begin, long end, long min, long max, boolean shrink) {
        this.begin = begin;
        this.end = end;
        this.min = min;
        this.max = max;
        this.shrink = shrink;
    }
}

// Stand-in for the video SDK's animation player (com.duanqu.qupai.player.play): a plain stand-in, called members only.
package com.duanqu.qupai.player.play;

public class AnimationPlayer {

    /** The time of the video the animation plays over, in milliseconds. */
    public interface VideoPlay {
        long getTime();
    }
}

// Stand-in for the video SDK's animation player (com.duanqu.qupai.player.play): a plain stand-in, called members only; it decodes and draws nothing, its position follows the video it plays over.
package com.duanqu.qupai.player.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class AnimPlayerView extends View {

    private String _Path;
    private long _PlayStart;
    private AnimationPlayer.VideoPlay _VideoPlay;

    public AnimPlayerView(Context context) {
        super(context);
    }

    public AnimPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationBlocks(List<AnimationBlock> blocks) {
    }

    public void setDefaltDuration(long duration) {
    }

    /** The span of the video, in milliseconds, the animation plays in. */
    public void setPlayTime(long start, long end) {
        _PlayStart = start;
    }

    public void setAnimationPath(String path) {
        _Path = path;
    }

    public String getAnimationPath() {
        return _Path;
    }

    public void setPreview(boolean preview) {
    }

    public void setOnVideoPlayListener(AnimationPlayer.VideoPlay videoPlay) {
        _VideoPlay = videoPlay;
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    /** Milliseconds into the animation, or -1 without a video to follow. */
    public long getCurrentPosition() {
        return _VideoPlay == null ? -1 : _VideoPlay.getTime() - _PlayStart;
    }
}

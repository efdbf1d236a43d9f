package com.duanqu.qupai.editor;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * The editor's timeline: a container the width of the video's duration (in milliseconds) that
 * holds a progress line and the edit bars of the overlays.
 */
public class TimelineBar {

    public interface CompletedEditBarDelay {
        void completedEditBar();
    }

    /** position in milliseconds. */
    public interface SeekToNextPosition {
        void seekToNextPosition(float position);
    }

    public interface GuideTimeline {
        void guideCompleted();

        void guideStart();
    }

    public interface InitAnimationDuration {
        void initAnimationDuration(long startTime, long endTime);
    }

    private final ViewGroup _View;
    private final long _Duration;
    private final View _ProgressLine;
    private long _Progress;

    public TimelineBar(ViewGroup view, long durationMs) {
        _View = view;
        _Duration = durationMs;
        _ProgressLine = new View(view.getContext());
        _ProgressLine.setBackgroundColor(Color.WHITE);
        view.addView(_ProgressLine, new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return _View;
    }

    public int getWidth() {
        return _View.getWidth();
    }

    public long getDuration() {
        return _Duration;
    }

    public long getProgress() {
        return _Progress;
    }

    public void setProgress(long progress) {
        _Progress = progress;
        _ProgressLine.setTranslationX((float) progress * getWidth() / _Duration);
    }

    public void setProgressVisible(boolean visible) {
        _ProgressLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** reason only tells the callers apart. */
    public void setEnabled(boolean enabled, int reason) {
        _View.setEnabled(enabled);
    }

    /** Marks the timeline while the guide shows an edit bar. */
    public void setEditbarGuide(boolean guide) {
        _View.setSelected(guide);
    }

    /**
     * A bar at px (-1: at the progress) durSec seconds long, kept within minTime and maxTime
     * seconds (maxTime 0: no limit) and within the video; extend is the config's pExtend. A
     * restored bar starts with its edit completed.
     */
    public DynamicEditBar newEditbar(float px, float maxTime, float minTime, float durSec, boolean extend,
                                     boolean restore, InitAnimationDuration listener) {
        long start = px < 0 ? _Progress : (long) (px * _Duration / getWidth());
        long length = (long) (durSec * 1000);
        if (maxTime > 0) {
            length = Math.min(length, (long) (maxTime * 1000));
        }
        length = Math.max(length, (long) (minTime * 1000));
        start = Math.max(0, Math.min(start, _Duration - length));
        DynamicEditBar bar = new DynamicEditBar(_View.getContext(), this, start, Math.min(start + length, _Duration), restore, listener);
        _View.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return bar;
    }

    public void removeEditbar(DynamicEditBar bar) {
        _View.removeView(bar);
    }
}

/*
 * Draws one overlay's time span as a translucent bar, scaled to the timeline's duration, and lets
 * a horizontal drag move it while its edit is open. A drag keeps the span's length. Each move
 * clamps the span inside the timeline, reports it to the duration listener and seeks the seek
 * listener to the new start. Lifting the finger reports completion. editStart and editCompleted
 * switch touch handling on and off, and tell the guide listener.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The time span of one overlay on the timeline. While its edit is open, dragging moves the span;
 * every move reports the new span and seeks to its start, and lifting the finger reports the
 * drag done.
 */
public class DynamicEditBar extends View {

    private final TimelineBar _Timeline;
    private final TimelineBar.InitAnimationDuration _DurationListener;
    private final Paint _Paint = new Paint();
    private TimelineBar.SeekToNextPosition _SeekListener;
    private TimelineBar.CompletedEditBarDelay _CompletedListener;
    private TimelineBar.GuideTimeline _GuideListener;
    /**
     * Span in the same units as the timeline's getDuration; drags never change _End - _Start.
     */
    private long _Start;
    private long _End;
    private boolean _Completed;
    /**
     * The x of the previous touch event, so each move shifts the span by the finger's change since
     * then.
     */
    private float _LastX;

    DynamicEditBar(Context context, TimelineBar timeline, long start, long end, boolean completed,
                   TimelineBar.InitAnimationDuration listener) {
        super(context);
        _Timeline = timeline;
        _Start = start;
        _End = end;
        _Completed = completed;
        _DurationListener = listener;
        _Paint.setColor(0x80FFC000);
    }

    public long getStartTime() {
        return _Start;
    }

    public long getEndTime() {
        return _End;
    }

    public void setSeekListener(TimelineBar.SeekToNextPosition listener) {
        _SeekListener = listener;
    }

    public void setCompletedListener(TimelineBar.CompletedEditBarDelay listener) {
        _CompletedListener = listener;
    }

    public void setGuideListwener(TimelineBar.GuideTimeline listener) {
        _GuideListener = listener;
    }

    public boolean isEditCompleted() {
        return _Completed;
    }

    public void editStart() {
        _Completed = false;
        setVisibility(VISIBLE);
        if (_GuideListener != null) {
            _GuideListener.guideStart();
        }
        invalidate();
    }

    public void editCompleted() {
        _Completed = true;
        if (_GuideListener != null) {
            _GuideListener.guideCompleted();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scale = (float) getWidth() / _Timeline.getDuration();
        // An open edit is drawn at alpha 0x80, and a finished one fades to 0x40.
        _Paint.setAlpha(_Completed ? 0x40 : 0x80);
        canvas.drawRect(_Start * scale, 0, _End * scale, getHeight(), _Paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false once the edit is complete lets the touch pass on to views underneath.
        if (_Completed) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                long length = _End - _Start;
                // Pixels become time through the timeline's scale: with a duration of 10000 and a
                // width of 1000 px, a 50 px move shifts the start by 500.
                long start = _Start + (long) ((event.getX() - _LastX) * _Timeline.getDuration() / getWidth());
                // With a duration of 10000 and a length of 2000, the start stays within 0..8000,
                // so the end never passes the timeline.
                _Start = Math.max(0, Math.min(start, _Timeline.getDuration() - length));
                _End = _Start + length;
                invalidate();
                if (_DurationListener != null) {
                    _DurationListener.initAnimationDuration(_Start, _End);
                }
                if (_SeekListener != null) {
                    _SeekListener.seekToNextPosition(_Start);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (_CompletedListener != null) {
                    _CompletedListener.completedEditBar();
                }
                break;
        }
        // Recorded for every action, ACTION_DOWN included, so the first move is measured from the
        // touch-down point.
        _LastX = event.getX();
        return true;
    }
}

/*
 * Keeps a recording's clips in order and notifies two sets of listeners: list listeners get the
 * index of each added clip, and clip listeners get each clip whose duration is set. getClips
 * returns the live internal list, so callers see later additions.
 */
package com.duanqu.qupai.recorder;

import com.duanqu.qupai.project.Clip;

import java.util.ArrayList;
import java.util.List;

/**
 * The clips recorded so far, and who is told when the list or a clip changes.
 */
public class ClipManager {

    public interface Listener {
        void onClipListChange(ClipManager manager, int index);
    }

    public interface OnClipChangeListener {
        void onClipChange(ClipManager manager, Clip clip);
    }

    /**
     * 2000 * 1000 * 1000 ns is 2 seconds.
     */
    private static final long MIN_DURATION_NANO = 2000L * 1000 * 1000;

    private final ArrayList<Clip> _Clips = new ArrayList<>();
    private final ArrayList<Listener> _Listeners = new ArrayList<>();
    private final ArrayList<OnClipChangeListener> _ClipChangeListeners = new ArrayList<>();

    public List<Clip> getClips() {
        return _Clips;
    }

    public boolean isEmpty() {
        return _Clips.isEmpty();
    }

    /**
     * Sums every clip's duration. A clip still recording counts as 0, so clips of 1.5 s and 0.4 s
     * total 1.9 s and return false.
     */
    public boolean isMinDurationReached() {
        long nano = 0;
        for (Clip clip : _Clips) {
            nano += clip.getDurationNano();
        }
        return nano >= MIN_DURATION_NANO;
    }

    public void addListener(Listener listener) {
        _Listeners.add(listener);
    }

    public void addClipChangeListener(OnClipChangeListener listener) {
        _ClipChangeListeners.add(listener);
    }

    public void addClip(Clip clip) {
        _Clips.add(clip);
        for (Listener listener : _Listeners) {
            // The new clip is always last, so its index is size - 1; the first clip reports index
            // 0.
            listener.onClipListChange(this, _Clips.size() - 1);
        }
    }

    public void setClipDuration(Clip clip, long nano) {
        clip.setDurationNano(nano);
        // Called both when recording stops and when an import's length is known, so listeners see
        // each clip's final duration.
        for (OnClipChangeListener listener : _ClipChangeListeners) {
            listener.onClipChange(this, clip);
        }
    }
}

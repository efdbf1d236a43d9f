package com.duanqu.qupai.recorder;

import android.graphics.Rect;

import com.duanqu.qupai.utils.Observer;

/**
 * What the recorder screen's views bind to: the session, its state changes and its clip list.
 */
public class RecorderBinding {

    private final RecorderSession _Session;
    private final Rect _PreviewDisplayCrop = new Rect(0, 0, 480, 480);

    public RecorderBinding(RecorderSession session) {
        _Session = session;
    }

    public RecorderSession getSession() {
        return _Session;
    }

    public void addObserver(Observer observer) {
        _Session.addObserver(observer);
    }

    public void addListener(ClipManager.Listener listener) {
        _Session.getClipManager().addListener(listener);
    }

    public void addClipChangeListener(ClipManager.OnClipChangeListener listener) {
        _Session.getClipManager().addClipChangeListener(listener);
    }

    /**
     * The square of the camera frame that is shown and recorded.
     */
    public Rect getPreviewDisplayCrop() {
        return _PreviewDisplayCrop;
    }
}

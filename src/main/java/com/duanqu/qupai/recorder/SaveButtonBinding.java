/*
 * Connects a save button to a recorder session. A click is reported to the Tracker and then
 * triggers the session's save. Clip-list changes and observable updates both recompute whether the
 * button is enabled.
 */
package com.duanqu.qupai.recorder;

import android.view.View;

import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.utils.Observable;
import com.duanqu.qupai.utils.Observer;

/**
 * Manage the enabled state of the "save" button.
 */
class SaveButtonBinding
        implements
        View.OnClickListener,
        ClipManager.Listener,
        Observer
{

    private final View _View;
    private final ClipManager _ClipManager;
    private final RecorderSession _Session;
    private final Tracker _Tracker;

    /**
     * Registers this object as a click listener, a clip listener and an observer on the binding,
     * so later state changes reach update().
     */
    public SaveButtonBinding(View view, RecorderBinding binding, Tracker tracker) {

        _View = view;
        _View.setOnClickListener(this);

        _Tracker = tracker;

        _Session = binding.getSession();
        _ClipManager = _Session.getClipManager();

        binding.addListener(this);
        binding.addObserver(this);
    }

    @Override
    public void onClick(View v) {
        _Tracker.onClick(v);
        _Session.save();
    }

    @Override
    public void update(Observable observable, Object data) {
        update();
    }

    @Override
    public void onClipListChange(ClipManager manager, int index) {
        update();
    }

    /**
     * The button is enabled only while at least one clip exists, the session is unlocked and
     * publishing has completed; any one failing condition disables it.
     */
    private void update() {
        _View.setEnabled(!_ClipManager.isEmpty() && !_Session.isLocked() && _Session.isPublishCompleted());
    }
}

/*
 * Binds the next-step button. It is enabled only once the clip manager reports the minimum
 * duration reached, rechecked on both clip changes and clip list changes. A click asks the session
 * for the next step and records the tracking event only when that request returns true.
 */
package com.duanqu.qupai.recorder;

import android.view.View;

import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.tracking.Tracker;

class NextStepButtonBinding implements View.OnClickListener, ClipManager.Listener, ClipManager.OnClipChangeListener {

    private final View _View;
    private final RecorderSession _Session;
    private final Tracker _Tracker;

    public NextStepButtonBinding(View view, Tracker tracker, RecorderBinding binding) {
        _View = view;
        _Session = binding.getSession();
        _Tracker = tracker;

        binding.addListener(this);
        binding.addClipChangeListener(this);
        _View.setOnClickListener(this);
    }

    /**
     * Both listener callbacks share this method, so either kind of change re-evaluates the same
     * enable rule.
     */
    public void update(ClipManager manager){
        _View.setEnabled(manager.isMinDurationReached());
    }

    @Override
    public void onClipChange(ClipManager manager, Clip clip) {
        update(manager);
    }

    @Override
    public void onClipListChange(ClipManager manager, int type) {
        update(manager);
    }

    @Override
    public void onClick(View view) {
        if( _Session.requestNextStep() ) {
            _Tracker.track(R.id.qupai_event_record_manualnext);
        }
    }
}

/*
 * Binds a cancel button to the recorder session. A click asks the session client to cancel, and
 * each observer update enables the button only while the session is unlocked and publishing has
 * completed.
 */
package com.duanqu.qupai.recorder;

import android.view.View;

import com.duanqu.qupai.utils.Observable;
import com.duanqu.qupai.utils.Observer;

public class CancelButtonBinding implements View.OnClickListener, Observer {

    private final View _View;
    private final RecorderSession _Session;

    public CancelButtonBinding(View view, RecorderBinding binding){
        _View = view;
        _Session = binding.getSession();
        view.setOnClickListener(this);
        binding.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        _View.setEnabled(!_Session.isLocked() && _Session.isPublishCompleted());
    }

    @Override
    public void onClick(View view) {
        _Session.getClient().cancelSession();
    }
}

/*
 * Binds the gallery button. Clicks are tracked and open the gallery page through the session
 * client. The button is shown only while the clip list is empty, and it is enabled whenever the
 * session is not locked, rechecked on each observer update.
 */
package com.duanqu.qupai.recorder;

import android.view.View;

import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.utils.Observable;
import com.duanqu.qupai.utils.Observer;

class GalleryButtonBinding implements View.OnClickListener, ClipManager.Listener, Observer {

    private final View _View;
    private final Tracker _Tracker;
    private final RecorderSession _Session;

    public GalleryButtonBinding(View view, Tracker tracker, RecorderBinding binding){
        _View = view;
        _View.setOnClickListener(this);
        _Tracker = tracker;
        _Session = binding.getSession();
        binding.addListener(this);
        binding.addObserver(this);
    }

    @Override
    public void onClick(View view) {
        _Tracker.onClick(view);
        _Session.getClient().openGalleryPage();
    }

    @Override
    public void onClipListChange(ClipManager manager, int type) {
        // No clips means the button is visible; one or more clips sets it to GONE, so it takes no
        // layout space. The change is applied through the tracker.
        int vis;
        if( manager.isEmpty() ) {
            vis = View.VISIBLE;
        } else {
            vis = View.GONE;
        }
        _Tracker.setVisibility(_View, vis);
    }

    @Override
    public void update(Observable observable, Object data) {
        _View.setEnabled(!_Session.isLocked());
    }
}

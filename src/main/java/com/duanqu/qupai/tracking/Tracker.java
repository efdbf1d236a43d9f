package com.duanqu.qupai.tracking;

import android.util.Log;
import android.view.View;

/**
 * Usage tracking of one screen: events are logged under the screen's name.
 */
public class Tracker {

    private final String _Screen;

    public Tracker(String screen) {
        _Screen = screen;
    }

    public void onClick(View view) {
        track(view.getId());
    }

    public void onDoubleTap(View view) {
        track(view.getId());
    }

    public void track(int resId) {
        Log.d("Tracker", _Screen + " " + resId);
    }

    public void setVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }
}

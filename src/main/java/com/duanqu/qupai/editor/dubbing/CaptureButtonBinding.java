/*
 * Turns a press-and-hold on a view into a recording span for a dubbing session: a touch down
 * starts recording, and lifting the finger or a cancelled gesture stops it.
 */
package com.duanqu.qupai.editor.dubbing;

import android.view.MotionEvent;
import android.view.View;

class CaptureButtonBinding implements View.OnTouchListener {

    public CaptureButtonBinding(View view, DubbingSession session) {
        _Session = session;
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _Session.startRecord();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                _Session.stopRecord();
                break;
        }

        // Returning false leaves the event unconsumed, so it still goes on to the view's own
        // onTouchEvent handling.
        return false;
    }

    private final DubbingSession _Session;
}

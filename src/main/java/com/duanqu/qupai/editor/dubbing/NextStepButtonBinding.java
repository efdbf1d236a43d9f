/*
 * Forwards each click on the given view to nextStep() on the client the session returned at
 * construction time; a client the session takes on later is not seen.
 */
package com.duanqu.qupai.editor.dubbing;

import android.view.View;

class NextStepButtonBinding implements View.OnClickListener {

    public NextStepButtonBinding(View v, DubbingSession session) {
        _View = v;
        _Client = session.getClient();
        _View.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        _Client.nextStep();
    }

    private final View _View;
    private final DubbingSessionClient _Client;
}

/*
 * Wires a view's clicks to back navigation: the constructor registers this object as the view's
 * click listener, and each click calls onBackPressed on the given activity.
 */
package com.duanqu.qupai.editor.dubbing;

import android.view.View;

import com.duanqu.qupai.VideoActivity;

class BackButtonBinding implements View.OnClickListener {

    public BackButtonBinding(View v, VideoActivity activity){
        _View = v;
        _Activity = activity;
        _View.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        _Activity.onBackPressed();
    }

    private final View _View;
    private final VideoActivity _Activity;
}

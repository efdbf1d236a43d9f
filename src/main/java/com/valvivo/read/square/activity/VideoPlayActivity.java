package com.valvivo.read.square.activity;

import android.os.Bundle;

import com.valvivo.read.R;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.square.fragment.VideoPlayFragment;

/**
 * Bare host for VideoPlayFragment; the screen has no navigation bar of its own.
 */
public class VideoPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        initFragment();
    }

    private void initFragment() {
        // After a configuration change the manager has restored the fragment; a new one is added
        // only to an empty container.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_videoplayer) != null) {
            return;
        }
        VideoPlayFragment fragment = new VideoPlayFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.layout_videoplayer, fragment)
                .show(fragment).commit();
    }
}

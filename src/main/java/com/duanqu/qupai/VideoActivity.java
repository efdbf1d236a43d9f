/*
 * Gives every SDK screen a tracker when it is created. The tracker comes from the Dagger factory
 * of VideoActivityModule, fed an ActivityTrackerFactory bound to this activity.
 */
package com.duanqu.qupai;

import android.app.Activity;
import android.os.Bundle;

import com.duanqu.qupai.tracking.ActivityTrackerFactory;
import com.duanqu.qupai.tracking.Tracker;

import dagger.internal.InstanceFactory;

/**
 * Base of the SDK's screens: gives each its tracker.
 */
public abstract class VideoActivity extends Activity {

    protected Tracker _Tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can use _Tracker only after they call super.onCreate.
        _Tracker = VideoActivityModule_ProviderTrackerFactory.create(new VideoActivityModule(),
                InstanceFactory.create(new ActivityTrackerFactory(this))).get();
    }
}

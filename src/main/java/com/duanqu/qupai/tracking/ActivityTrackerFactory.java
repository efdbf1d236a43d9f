/*
 * Each call makes a new Tracker that logs under the activity's simple class name.
 */
package com.duanqu.qupai.tracking;

import android.app.Activity;

/**
 * Makes the tracker of an activity.
 */
public class ActivityTrackerFactory {

    private final Activity _Activity;

    public ActivityTrackerFactory(Activity activity) {
        _Activity = activity;
    }

    public Tracker newTracker() {
        return new Tracker(_Activity.getClass().getSimpleName());
    }
}

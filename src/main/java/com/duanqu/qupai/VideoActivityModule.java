package com.duanqu.qupai;

import com.duanqu.qupai.tracking.ActivityTrackerFactory;
import com.duanqu.qupai.tracking.Tracker;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger module of the SDK's screens: provides their tracker.
 */
@Module
public class VideoActivityModule {

    @Provides
    public Tracker providerTracker(ActivityTrackerFactory factory) {
        return factory.newTracker();
    }
}

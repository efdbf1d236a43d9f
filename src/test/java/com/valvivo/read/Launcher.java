/*
 * Prints what the launch path shows instead of asserting anything. It builds the loading screen,
 * lets 3.5 s of simulated time pass so that screen can start its successor, then builds whichever
 * activity was started. If that activity has a guide entry button, it pages the guide to its third
 * page, taps the button and shows the screen it opens. Each screen's visible texts go to standard
 * output under its class name.
 */
package com.valvivo.read;

import android.app.Activity;

import com.valvivo.read.loading.controller.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the app's launcher activity under Robolectric, its servers answered by stubs/server.
 * Run with `mvn -q test -Dtest=Launcher`; the plain test run leaves it out.
 */
public class Launcher extends AppTest {

    @Test
    public void start() throws Exception {
        Activity top = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        show(top);
        idleFor(3500);
        top = open();
        show(top);
        // Only the guide screen has this button, so a screen without it ends the walk here.
        if (top.findViewById(R.id.btn_guide_entry) != null) {
            ((android.support.v4.view.ViewPager) top.findViewById(R.id.viewpager)).setCurrentItem(2);
            top.findViewById(R.id.btn_guide_entry).performClick();
            show(open());
        }
    }

    private static Activity open() throws Exception {
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started class is not known in advance, so it is loaded by name; asSubclass throws at
        // once if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(texts(activity.getWindow().getDecorView()));
    }
}

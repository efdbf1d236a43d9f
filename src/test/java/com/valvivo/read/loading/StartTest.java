/*
 * Drives the start-up screens under Robolectric: the splash (LoadingActivity), then either the
 * three-page guide or the login screen, against the test server. Each test builds a
 * LoadingActivity and runs the looper past a 3000 ms splash delay. It then checks which screen was
 * started. A stored first-use value decides between the guide and login. Further tests cover
 * lifecycle edge cases (restart, destroy before the delay) and a stopped server, which must leave
 * AppContext.mainWay null and show an error toast.
 */
package com.valvivo.read.loading;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.valvivo.read.AppTest;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.loading.controller.GuideActivity;
import com.valvivo.read.loading.controller.LoadingActivity;
import com.valvivo.read.login.controller.LoginActivity;
import com.valvivo.read.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchShowsSplashThenGuideThenLogin() {
        // setup() runs create, start and resume, so the splash view's background is already in
        // place when it is checked.
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.loading_splash).getBackground());
        // The first wait is for the server's answer to reach AppContext.mainWay. Only then is the
        // clock moved 3000 ms, the splash delay these tests rely on.
        idleUntil(() -> AppContext.getInstance().mainWay != null);
        idleFor(3000);
        GuideActivity guide = next(GuideActivity.class);

        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        View entry = guide.findViewById(R.id.btn_guide_entry);
        assertEquals(View.GONE, entry.getVisibility());
        // Index 2 is the last of the three pages (0 to 2). The entry button must turn visible only
        // there, having been GONE on page 0.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();

        LoginActivity login = next(LoginActivity.class);
        assertTrue(login.findViewById(R.id.edt_activity_login_login_id).isShown());
        assertTrue(login.findViewById(R.id.edt_activity_login_login_password).isShown());
        assertTrue(login.findViewById(R.id.btn_activity_login).isShown());
    }

    @Test
    public void laterLaunchGoesStraightToLogin() {
        // Storing 1 under the first-use key makes this launch count as a later one, so the guide
        // is skipped.
        SharedPreferencesHelper.getInstance(AppContext.getInstance()).setInt("fisrtuseapp", 1);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        idleFor(3000);
        next(LoginActivity.class);
    }

    @Test
    public void splashRestartedOpensTheNextScreenOnceAndLeftOpensNone() {
        // The splash is paused, stopped, restarted and resumed before its delay ends. After the
        // delay exactly one screen, the guide, must be started. getNextStartedActivity consumed
        // it, so the null check that follows proves there was no second start.
        Robolectric.buildActivity(LoadingActivity.class).setup().pause().stop().restart().resume();
        idleFor(3000);
        next(GuideActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A splash destroyed before its delay runs out must start nothing, even after the full
        // 3000 ms.
        Robolectric.buildActivity(LoadingActivity.class).setup().pause().stop().destroy();
        idleFor(3000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void serverFailureShowsItsMessage() {
        // With the server stopped, the start-up request fails: mainWay stays null and the failure
        // text is shown as a toast.
        server.stop();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertNull(AppContext.getInstance().mainWay);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }
}

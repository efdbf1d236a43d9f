/*
 * Shared steps for the account tests: typing into fields, clicking, and running the looper until a
 * toast appears or a screen is started, because the screens react only after the test server
 * answers. login opens a fresh LoginActivity, fills both fields and clicks without waiting.
 * Callers follow it with waitStarted or a toast check.
 */
package com.valvivo.read.login;

import android.app.Activity;
import android.widget.TextView;

import com.valvivo.read.AppTest;
import com.valvivo.read.R;
import com.valvivo.read.login.controller.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: typing, clicking, waiting for the server's answer. */
public abstract class AccountScreens extends AppTest {

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Clicks and returns the toast that follows. */
    protected static String toastOf(Activity screen, int id) {
        // Resetting first keeps a toast left over from an earlier step from satisfying the wait
        // below and being returned as this click's answer.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks and waits until a screen is started. */
    protected static void clickToNext(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // peek, unlike get, leaves the started intent queued, so the caller can still take the new
        // screen afterwards.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    protected static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Fills the login screen and presses its button. */
    protected static LoginActivity login(String phone, String password) {
        LoginActivity screen = openLogin();
        type(screen, R.id.edt_activity_login_login_id, phone);
        type(screen, R.id.edt_activity_login_login_password, password);
        // No wait here: the server's answer arrives later through the looper, and the caller
        // decides what to wait for.
        screen.findViewById(R.id.btn_activity_login).performClick();
        return screen;
    }

    protected static void waitStarted() {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }
}

package com.valvivo.read.square;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valvivo.read.AppTest;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.login.api.AccountRequest;
import com.valvivo.read.square.entity.Posts;
import com.valvivo.read.square.post.PostApi;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Square tests: the seed user 1001 signed in, posts made through the app's own PostApi. */
abstract class SquareBase extends AppTest {

    static final int ME = 1001, OTHER = 1002;

    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Screens of one test leave the event bus when it ends, so they do not answer the next test's events. */
    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        return control(type, intent).get();
    }

    /** The screen opened, with its controller for later steps of its life. */
    <T extends Activity> ActivityController<T> control(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup();
    }

    /** The activity started last, of the given class, opened. */
    <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static void login() {
        AccountInfo[] got = new AccountInfo[1];
        new AccountRequest().login(AppContext.getInstance(), "13800000001", "123456", "",
                (code, msg, data) -> got[0] = (AccountInfo) data);
        idleUntil(() -> got[0] != null);
        AppContext.getInstance().setAccountInfo(got[0]);
    }

    /** Posts as the user; the server numbers posts from 3 on (the seed holds 1 and 2). */
    static void post(int uid, int themeid, int type, String url, String length, String title) {
        AtomicInteger code = new AtomicInteger(-1);
        PostApi.getInstance().createPost(new Posts(uid, title, "内容" + title, type, url, themeid, length, 0),
                (c, m, o) -> code.set(c));
        idleUntil(() -> code.get() == 0);
    }

    /** The list's posts adapter (without the pull header, other headers and the footer). */
    static ListAdapter posts(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Row i of the posts, as the list builds it. */
    static View row(ListView list, int i) {
        return posts(list).getView(i, null, list);
    }

    /** Drags the list down by 400 px and lets go. */
    static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    /** A finger's tap: unlike performClick, it does nothing on a view that is not clickable. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idleFor(200);
    }

    /** The "load more" footer. */
    static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }
}

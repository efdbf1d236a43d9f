/*
 * Exercises the main screen's home tab against the stub server. login(times) logs the seed user in
 * and stores the account in AppContext. main(rows) builds MainActivity and pumps the looper until
 * the book pager has an adapter and the message list holds the expected rows. push delivers a
 * message broadcast to the push receiver. Tests seed books and messages on the server, then check
 * the tab bar, the recommended-book pager and its dots, the book-list card, the first-time intro
 * image, the latest messages with unread count, where each message type leads, the history list
 * and its pull-to-reload, and client id registration with push delivery.
 */
package com.valvivo.read.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.valvivo.read.AppTest;
import com.valvivo.read.MainActivity;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.CommonBrowserActivity;
import com.valvivo.read.loading.entity.MainWay;
import com.valvivo.read.common.receiver.GetuiReceiver;
import com.valvivo.read.home.activity.ActivityDetailActivity;
import com.valvivo.read.home.activity.BookDetailActivity;
import com.valvivo.read.home.activity.NewsActivity;
import com.valvivo.read.home.api.BookApi;
import com.valvivo.read.loading.api.MainWayRequest;
import com.valvivo.read.login.api.AccountRequest;
import com.valvivo.read.login.controller.LoginActivity;
import com.valvivo.read.service.PersonalityBooksActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * The seed account's user id, as it appears in the URLs the app builds. Messages seeded for
     * 1002 belong to someone else and must not show.
     */
    private static final int UID = 1001;

    /** Logs the seed user in through the app's login request; the server's first login is a first-time one. */
    private static void login(int times) {
        // login(1) leaves the user in first-time state, which only
        // firstTimeUserSeesIntroImageBeforeBookList wants; every other test logs in twice.
        for (int i = 0; i < times; i++) {
            // A one-element array lets the lambda hand the answer out, and idleUntil pumps the
            // main looper until the callback has stored it.
            AccountInfo[] got = new AccountInfo[1];
            new AccountRequest().login(AppContext.getInstance(), "13800000001", "123456", "",
                    (code, msg, data) -> got[0] = (AccountInfo) data);
            idleUntil(() -> got[0] != null);
            // Storing the account makes the later requests and screens run as this user.
            AppContext.getInstance().setAccountInfo(got[0]);
        }
    }

    /** The main screen once its home tab shows the recommended books and the given number of latest messages. */
    private static MainActivity main(int rows) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Message rows sit at every other child (rows are tapped at 0, 2 and 4), so main(3) waits
        // for 6 children and main(0) for none.
        idleUntil(() -> ((ViewPager) main.findViewById(R.id.homeviewpager)).getAdapter() != null
                && ((LinearLayout) main.findViewById(R.id.layout_home_new_message)).getChildCount() == 2 * rows);
        return main;
    }

    private static String news(MainActivity main) {
        return texts(main.findViewById(R.id.layout_home_new_message));
    }

    /** The home tab's dot indicator (the square tab has a view of the same id). */
    private static LinearLayout dots(MainActivity main) {
        return ((View) main.findViewById(R.id.homeviewpager).getParent()).findViewById(R.id.layout_square_point_indicator);
    }

    private static String count(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_home_news_count)).getText().toString();
    }

    private static void push(String message) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), GetuiReceiver.class.getName());
        // The payload wraps the given message JSON as {"result": ...} and sends it as bytes under
        // the receiver's action code.
        intent.putExtra("action", 10001);
        intent.putExtra("payload", ("{\"result\":" + message + "}").getBytes());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Gives the receiver's posted work 100 ms of simulated time to run.
        idleFor(100);
    }

    @Test
    public void loginShowsHomeTabAndTabBarSwitches() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_activity_login_login_id)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edt_activity_login_login_password)).setText("123456");
        login.findViewById(R.id.btn_activity_login).performClick();
        // The login answer arrives asynchronously. The test waits until some activity has been
        // started, then requires it to be MainActivity.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = next(MainActivity.class);
        View home = main.findViewById(R.id.homeviewpager);
        assertTrue(home.isShown());
        // The square tab hides the home pager and marks itself selected. The service tab fills the
        // content frame with text starting 公众号, and the home tab brings the pager back.
        main.findViewById(R.id.tv_main_square).performClick();
        idleFor(100);
        assertFalse(home.isShown());
        assertTrue(main.findViewById(R.id.tv_main_square).isSelected());
        main.findViewById(R.id.tv_main_service).performClick();
        idleFor(100);
        assertTrue(texts(main.findViewById(R.id.fl_main_content)).startsWith("公众号"));
        main.findViewById(R.id.tv_main_home).performClick();
        idleFor(100);
        assertTrue(home.isShown());
        assertTrue(texts(main.findViewById(R.id.fl_main_content)).startsWith("爱童书"));
    }

    @Test
    public void homeShowsRecommendedBooksAndBookList() {
        login(2);
        MainActivity main = main(0);
        // booklistUrl is filled by a separate answer, so the test waits for it too before tapping
        // the book-list card.
        idleUntil(() -> AppContext.getInstance().booklistUrl != null);
        ViewPager pager = main.findViewById(R.id.homeviewpager);
        LinearLayout dots = dots(main);
        // Four recommended books give four pages and four dots, with the first dot selected.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        pager.getChildAt(pager.getChildCount() - 1).performClick(); // pages are added in front, the first one last
        assertEquals("http://www.readapp.example/book.html?id=1&uid=1001",
                next(CommonBrowserActivity.class).getIntent().getStringExtra("linkurl"));
        // Moving the pager moves the selection to the matching dot.
        pager.setCurrentItem(2);
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        assertTrue(texts(main.findViewById(R.id.layout_home_personalitybooks)).contains("3-6岁孩子爱听的睡前故事"));
        main.findViewById(R.id.layout_home_personalitybooks).performClick();
        assertEquals("http://www.readapp.example/booklist.html?id=2&uid=1001",
                next(CommonBrowserActivity.class).getIntent().getStringExtra("linkurl"));
    }

    @Test
    public void recreatedHomeViewShowsEachBookOnce() {
        login(2);
        MainActivity main = main(0);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
        // Detaching and reattaching the home fragment rebuilds its view while the fragment itself
        // is kept; pages and dots must still number four.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        ViewPager pager = main.findViewById(R.id.homeviewpager);
        idleUntil(() -> pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots(main).getChildCount());
    }

    @Test
    public void leavingHomeBeforeItsAnswersArriveIsQuiet() {
        login(2);
        // The main screen is destroyed right after it is created, then the looper runs for a
        // second so pending answers arrive with no screen; the test passes if nothing throws.
        Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void firstTimeUserSeesIntroImageBeforeBookList() {
        // Only this test loads the main-way answer into AppContext before logging in. Together
        // with the first-time state from login(1), the intro image is shown in place of the
        // book-list card.
        new MainWayRequest().request((code, msg, data) -> AppContext.getInstance().mainWay = (MainWay) data);
        idleUntil(() -> AppContext.getInstance().mainWay != null);
        login(1);
        MainActivity main = main(0);
        View intro = main.findViewById(R.id.iv_home_readguide);
        View card = main.findViewById(R.id.layout_home_personalitybooks);
        assertTrue(intro.isShown());
        assertFalse(card.isShown());
        intro.performClick();
        String url = next(CommonBrowserActivity.class).getIntent().getStringExtra("linkurl");
        assertTrue(url, url.startsWith("http://www.readapp.example/intro.html?uid=1001&appver="));
        // The intro URL must carry the user id, an app version and client=1 at the end, and must
        // contain no '['.
        assertTrue(url, url.endsWith("&client=1") && !url.contains("["));
        // After two seconds of simulated time, once the card's text has arrived, the intro gives
        // way to the book-list card.
        idleFor(2000);
        idleUntil(() -> texts(card).contains("睡前故事"));
        assertFalse(intro.isShown());
        assertTrue(card.isShown());
    }

    @Test
    public void emptyHomeShowsNoDotsAndHistoryOpensEmpty() {
        // With no books on the server, the pager's adapter exists but is empty and no dots are
        // drawn. The history icon still opens NewsActivity, which shows its empty text.
        server.clearBooks();
        login(2);
        MainActivity main = main(0);
        assertEquals(0, dots(main).getChildCount());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.homeviewpager)).getAdapter().getCount());
        assertTrue(main.findViewById(R.id.iv_home_news_history).isShown());
        main.findViewById(R.id.iv_home_news_history).performClick();
        assertTrue(texts(next(NewsActivity.class).getWindow().getDecorView()).contains("还没有内容哦"));
    }

    @Test
    public void latestMessagesShowWithUnreadCountAndOpenWhenTapped() {
        // Four messages are for this user and one is for 1002, which never shows. Home shows three
        // rows, newest first, so the oldest (type 112) drops off while the unread count still
        // reads 4.
        server.addMessage(UID, 112, 1002, 1, "我家的小书架", "老用户", "");
        server.addMessage(UID, 121, 0, 0, "秋季读书会", "报名开始", "");
        server.addMessage(UID, 101, 0, 0, "请完善资料", "", "");
        server.addMessage(UID, 21, 1, 0, "新书上架", "", "http://www.readapp.example/news.html?id=9");
        server.addMessage(1002, 101, 0, 0, "别人的消息", "", "");
        login(2);
        MainActivity main = main(3);
        assertEquals("新书上架\n请完善资料\n秋季读书会\n", news(main));
        assertEquals("4", count(main));

        ((LinearLayout) main.findViewById(R.id.layout_home_new_message)).getChildAt(0).performClick();
        assertEquals("http://www.readapp.example/news.html?id=9",
                next(CommonBrowserActivity.class).getIntent().getStringExtra("linkurl"));
        assertEquals("3", count(main));
    }

    @Test
    public void repeatedLikesMergeIntoOneRowAndPublicMessagesNameTheirAccount() {
        // Three type-111 messages on the same post merge into one row that reports 2 likes,
        // matching the two distinct senders (1002 twice, 1003 once). The type-1 message shows its
        // account name in brackets.
        server.addMessage(UID, 111, 1002, 1, "我家的小书架", "老用户", "");
        server.addMessage(UID, 111, 1002, 1, "我家的小书架", "老用户", "");
        server.addMessage(UID, 111, 1003, 1, "我家的小书架", "新用户", "");
        server.addMessage(UID, 1, 1, 0, "本周新书", "", "");
        login(2);
        MainActivity main = main(2);
        assertEquals("【绘本馆】 本周新书\n您的帖子有2个新的赞\n", news(main));
        // The unread count follows the two rows shown, not the four stored messages.
        assertEquals("2", count(main));
    }

    @Test
    public void messageTypesOpenTheirScreens() {
        server.addMessage(UID, 102, 0, 0, "您的书单", "", "");
        server.addMessage(UID, 103, 0, 0, "个性化图书", "", "");
        server.addMessage(UID, 121, 0, 0, "秋季读书会", "", "");
        login(2);
        MainActivity main = main(3);
        // Rows are newest first at 0, 2 and 4. Type 121 opens the activity detail, 103 the
        // personality-books pager with seven pages, and 102 the book detail, which then starts the
        // book-list browser.
        idleUntil(() -> AppContext.getInstance().booklistUrl != null);
        LinearLayout rows = main.findViewById(R.id.layout_home_new_message);

        rows.getChildAt(0).performClick();
        ActivityDetailActivity detail = next(ActivityDetailActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("活动详情"));
        assertTrue(detail.findViewById(R.id.iv_activitydetail).isShown());

        rows.getChildAt(2).performClick();
        PersonalityBooksActivity books = next(PersonalityBooksActivity.class);
        assertEquals(7, ((ViewPager) books.findViewById(R.id.vp_service_personalitybooks)).getAdapter().getCount());

        rows.getChildAt(4).performClick();
        next(BookDetailActivity.class);
        assertEquals("http://www.readapp.example/booklist.html?id=2&uid=1001",
                next(CommonBrowserActivity.class).getIntent().getStringExtra("linkurl"));
        // Once all three messages are opened, the unread count is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tv_home_news_count).getVisibility());
    }

    @Test
    public void historyListsStoredMessagesNewestFirstAndPullReloads() {
        server.addMessage(UID, 101, 0, 0, "第一条", "", "");
        server.addMessage(UID, 101, 0, 0, "第二条", "", "");
        login(2);
        MainActivity main = main(2);
        assertTrue(main.findViewById(R.id.tv_home_news_count).isShown());
        // Tapping the unread count opens the history screen.
        main.findViewById(R.id.tv_home_news_count).performClick();
        NewsActivity news = next(NewsActivity.class);
        ListView list = news.findViewById(R.id.lv_newslist);
        assertTrue(texts(list).contains("第二条\n"));
        assertTrue(texts(list).indexOf("第二条") < texts(list).indexOf("第一条"));

        // A pushed message does not show in the open list by itself.
        push(server.addMessage(UID, 101, 0, 0, "第三条", "", ""));
        assertFalse(texts(list).contains("第三条"));
        long t = SystemClock.uptimeMillis();
        // A 1000-pixel downward drag (down, move, up) pulls to reload, after which the new message
        // sits on top.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 1000, 0));
        idleFor(100);
        assertTrue(texts(list), texts(list).indexOf("第三条") < texts(list).indexOf("第二条"));
    }

    @Test
    public void clientIdReachesServerAndPushIsStoredReportedNotifiedAndShown() {
        login(2);
        MainActivity main = main(0);
        // Initialising push yields a client id that must reach the server. The server's copy must
        // equal the one kept in the shared preferences.
        PushManager.getInstance().initialize(main);
        idleUntil(() -> !server.clientId(UID).isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE)
                .getString("clientid", null), server.clientId(UID));

        // A pushed message appears at once in the latest messages, raises the count to 1 and posts
        // one notification whose text is its title.
        push(server.addMessage(UID, 121, 0, 0, "秋季读书会", "报名开始", ""));
        assertEquals("秋季读书会\n", news(main));
        assertEquals("1", count(main));
        List<Notification> shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("秋季读书会", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // reported read: the server took the state update and no longer hands the message out as new
        idleUntil(() -> !ShadowLog.getLogsForTag("getuireceiver").isEmpty());
        // The receiver's log entry signals that the read report went out. A fresh request for push
        // messages must then come back empty.
        Object[] fresh = new Object[1];
        new BookApi().getPushMessages((code, msg, data) -> fresh[0] = data);
        idleUntil(() -> fresh[0] != null);
        assertTrue(((List<?>) fresh[0]).isEmpty());
    }
}

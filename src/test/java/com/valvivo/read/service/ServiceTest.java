/*
 * Tests MainActivity's service tab: the public-account list, and subscribing from a row or from an
 * account's detail screen. It also covers opening a subscribed account's page in the browser
 * screen, the paged message list, network failures, the browser's JavaScript bridge, and the tag
 * picker a page opens through that bridge. Before each test, user 1001 is logged in and the tab's
 * list has rows. serverState asks PublicAccountManager for the list again, so the checks see what
 * the server holds rather than only what the screen shows.
 */
package com.valvivo.read.service;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvivo.read.AppTest;
import com.valvivo.read.MainActivity;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.CommonBrowserActivity;
import com.valvivo.read.home.activity.LabelSelectActivity;
import com.valvivo.read.home.entity.BookTag;
import com.valvivo.read.login.api.AccountRequest;
import com.valvivo.read.service.activity.PublicAccountInfoActivity;
import com.valvivo.read.service.activity.PublicAccountMsgActivity;
import com.valvivo.read.service.entity.PublicAccount;
import com.valvivo.read.service.publicaccount.PublicAccountManager;
import com.valvivo.read.util.WebViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends AppTest {

    private MainActivity main;
    private ListView accounts;

    @Before
    public void loginAndOpenServiceTab() {
        // The login goes through AccountRequest directly. The wait for a laid-out row ensures the
        // list is filled before any test touches it.
        AccountInfo[] got = new AccountInfo[1];
        new AccountRequest().login(AppContext.getInstance(), "13800000001", "123456", "",
                (code, msg, data) -> got[0] = (AccountInfo) data);
        idleUntil(() -> got[0] != null);
        AppContext.getInstance().setAccountInfo(got[0]);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_service).performClick();
        accounts = main.findViewById(R.id.lv_service_basic);
        idleUntil(() -> accounts.getChildCount() > 0);
    }

    /** The state of an account as the server has it now. */
    private static int serverState(int index) {
        Object[] got = new Object[1];
        // getPublicList hands back a list of PublicAccount, in the same order as the tab's rows.
        // State 1 means subscribed and 0 not, as the toggle tests assert.
        PublicAccountManager.getInstance().getPublicList((code, msg, list) -> got[0] = list);
        idleUntil(() -> got[0] != null);
        return ((List<PublicAccount>) got[0]).get(index).getState();
    }

    private static void toast(String text) {
        // showedToast matches any toast shown since the last reset, not just the latest. Resetting
        // afterwards makes the next call wait for a fresh one.
        idleUntil(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    private static String lastUrl(CommonBrowserActivity browser) {
        return shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The view at a list position, scrolled into the list's (short) height. */
    private static View child(ListView list, int position) {
        // The list is short, so the wanted row may be off screen. Each turn scrolls half a height
        // towards it and idles 100 ms until the position is inside the visible range. The child
        // index is the position minus the first visible one, e.g. position 11 with first visible 8
        // gives child 3.
        while (list.getLastVisiblePosition() < position || list.getFirstVisiblePosition() > position) {
            list.scrollListBy(list.getLastVisiblePosition() < position ? list.getHeight() / 2 : -list.getHeight() / 2);
            idleFor(100);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private View row(int index) {
        return child(accounts, index);
    }

    private void openAccount(int index) {
        accounts.performItemClick(row(index), index, index);
    }

    @Test
    public void tabListsAccountsAndRowIconTogglesSubscription() {
        assertEquals(2, accounts.getAdapter().getCount());
        // texts gives each text in view order followed by a newline, as the expected strings show:
        // name, then description.
        assertEquals("绘本馆\n每周推荐好绘本\n", texts(row(0)));
        assertEquals("故事电台\n每天一个好故事\n", texts(row(1)));
        View order = row(1).findViewById(R.id.iv_publiclist_order);
        assertFalse(order.isSelected());
        order.performClick();
        toast("订阅成功");
        assertTrue(order.isSelected());
        // After each toggle the server's state must agree with the icon: 1 after subscribing, 0
        // after unsubscribing.
        assertEquals(1, serverState(1));
        order.performClick();
        toast("取消订阅成功");
        assertFalse(order.isSelected());
        assertEquals(0, serverState(1));
    }

    @Test
    public void unsubscribedAccountOpensDetailWhereSubscribeToggles() {
        openAccount(0);
        PublicAccountInfoActivity info = next(PublicAccountInfoActivity.class);
        TextView order = info.findViewById(R.id.tv_public_account_order);
        // The button's label is filled in after the server answers. "订阅" means the account is not
        // yet subscribed, so the first click subscribes.
        idleUntil(() -> "订阅".equals(order.getText().toString()));
        assertTrue(texts(info.getWindow().getDecorView()).contains("绘本馆\n每周推荐好绘本\n"));
        order.performClick();
        toast("订阅成功");
        assertEquals("取消订阅", order.getText().toString());
        assertEquals(1, serverState(0));
        order.performClick();
        toast("取消订阅成功");
        assertEquals("订阅", order.getText().toString());
        assertEquals(0, serverState(0));
    }

    @Test
    public void subscribedAccountOpensItsPageThenItsMessagesPageByPage() {
        // Subscribing account 0 first makes a click on its row open its page in the browser
        // instead of the detail screen.
        row(0).findViewById(R.id.iv_publiclist_order).performClick();
        toast("订阅成功");
        for (int i = 1; i <= 9; i++) {
            // Nine messages are added to account 1, linking to ids 3 to 11. The server's own
            // oldest message links to id 1.
            server.addPublicMessage(1, "消息" + i, "http://www.readapp.example/news.html?id=" + (i + 2));
        }
        openAccount(0);
        CommonBrowserActivity page = next(CommonBrowserActivity.class);
        // The page URL carries the account id, the subscribed flag 1 and the user id 1001.
        assertEquals("http://www.readapp.example/public.html?publicid=1&sub=1&uid=1001", lastUrl(page));
        assertEquals("绘本馆", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        page.findViewById(R.id.iv_public_account_msg).performClick();
        PublicAccountMsgActivity msgs = next(PublicAccountMsgActivity.class);
        ListView list = msgs.findViewById(R.id.lv_newslist);
        // The first load gives twelve items: the pull-to-refresh header, ten messages newest first
        // and the "查看更多" footer at position 11. Loading more adds the one remaining, oldest
        // message at position 11, and the footer is hidden.
        idleUntil(() -> list.getAdapter().getCount() == 12);
        assertTrue(texts(list).startsWith("下拉刷新\n消息9\n消息9\n"));
        TextView more = (TextView) child(list, 11);
        assertEquals("查看更多", more.getText().toString());
        more.performClick();
        idleUntil(() -> list.getAdapter().getCount() == 13);
        assertEquals(View.GONE, more.getVisibility());
        View oldest = child(list, 11);
        assertTrue(texts(oldest).startsWith("本周新书\n五本新绘本上架\n"));
        list.performItemClick(oldest, 11, 11);
        assertEquals("http://www.readapp.example/news.html?id=1", lastUrl(next(CommonBrowserActivity.class)));
    }

    @Test
    public void unreachableServerShowsNetworkErrorOnDetailAndMessages() {
        // With the server down, the detail screen and the message list both toast the network
        // error. The list screen also hides its list and shows the tip text instead.
        server.stop();
        openAccount(0);
        next(PublicAccountInfoActivity.class);
        toast("网络异常，请稍后再试");
        // The message screen is built directly with position 1 in its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicAccountMsgActivity.class).putExtra("position", 1);
        PublicAccountMsgActivity msgs = Robolectric.buildActivity(PublicAccountMsgActivity.class, intent).setup().get();
        toast("网络异常，请稍后再试");
        assertEquals("网络不给力哦", ((TextView) msgs.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(View.GONE, msgs.findViewById(R.id.lv_newslist).getVisibility());
    }

    @Test
    public void browserShowsPageWithTitleAndBridgeCallsReachIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonBrowserActivity.class)
                .putExtra("linkurl", "http://www.readapp.example/book.html?id=1").putExtra("web_param_title", "书");
        CommonBrowserActivity browser = Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup().get();
        assertEquals("书", ((TextView) browser.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://www.readapp.example/book.html?id=1", lastUrl(browser));
        assertEquals(View.GONE, browser.findViewById(R.id.iv_public_account_msg).getVisibility());
        // The call goes through the WeChat-free WebViewUtil singleton to the browser opened above,
        // which loads a javascript: URL. Idling lets that load run.
        WebViewUtil.getInstance().handleCommentBook("1", "好书", "");
        idleFor(100);
        assertEquals("javascript:handleCommentBook(\"1\",\"好书\",\"\")", lastUrl(browser));
        // Arguments are escaped on the way: a double quote gets a backslash and "%" becomes "%25",
        // while a single quote passes unchanged, as the expected URL shows.
        WebViewUtil.getInstance().handleCommentBook("1", "it's \"100%\"", "");
        idleFor(100);
        assertEquals("javascript:handleCommentBook(\"1\",\"it's \\\"100%25\\\"\",\"\")", lastUrl(browser));
    }

    @Test
    public void pageAsksForTagsAndPickedIdsReachIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonBrowserActivity.class)
                .putExtra("linkurl", "http://www.readapp.example/booklist.html?id=1");
        ActivityController<CommonBrowserActivity> first = Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup();
        CommonBrowserActivity browser = first.get();
        // The lifecycles interleave as on a real screen switch. The first browser pauses, the
        // second is created and finished and then pauses, the first resumes, and only then is the
        // second stopped and destroyed. A later bridge call must still reach the first browser.
        ActivityController<CommonBrowserActivity> over = Robolectric.buildActivity(CommonBrowserActivity.class,
                new Intent(intent).putExtra("linkurl", "http://www.readapp.example/news.html?id=1"));
        first.pause(); // a second browser opens over the first and closes
        over.setup().get().finish();
        over.pause();
        first.resume();
        over.stop().destroy();
        // The "app" JavaScript interface is called by reflection, as a page's script would call
        // selectTags().
        Object bridge = shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview)).getJavascriptInterface("app");
        bridge.getClass().getMethod("selectTags").invoke(bridge);
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        LabelSelectActivity tags = next(LabelSelectActivity.class);
        // Five slots show one page of tags at a time, and bt_change moves to the next page.
        int[] group = {R.id.tv_first, R.id.tv_second, R.id.tv_third, R.id.tv_fourth, R.id.tv_fifth};
        TextView second = tags.findViewById(R.id.tv_second);
        assertEquals("童话", second.getText().toString());
        for (int i = 0; i < 3; i++) {
            tags.findViewById(group[i]).performClick();
        }
        // Three tags are picked on the first page and one on the second, making four. A fifth is
        // refused with the at-most-four toast and stays unselected.
        tags.findViewById(R.id.bt_change).performClick();
        assertEquals("家庭", second.getText().toString());
        tags.findViewById(R.id.tv_first).performClick();
        second.performClick();
        assertEquals("一次最多选择4个标签", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isSelected());
        TextView count = tags.findViewById(R.id.bt_selected);
        assertEquals("已选 4 / 4", count.getText().toString());
        // The selected-count button lists the chosen tags. Deleting one frees a slot, so the
        // refused tag can now be selected.
        count.performClick();
        assertEquals("动物", ((TextView) tags.findViewById(R.id.tv_selected_one)).getText().toString());
        tags.findViewById(R.id.bt_delete_one).performClick();
        second.performClick();
        assertTrue(second.isSelected());
        tags.findViewById(R.id.bt_complete).performClick();
        idleFor(100);
        // Completing sends the chosen tag ids joined by "$" and the user id to the page, then
        // finishes the picker.
        assertEquals("javascript:handleAddExtBooks(\"2$3$6$7\",\"1001\")", lastUrl(browser));
        assertTrue(tags.isFinishing());
    }

    @Test
    public void sevenTagsPageWithTheLastFiveAndSelectedTagsShowAgainSelected() {
        // Seven tags in five slots: page one shows t1 to t5. The second page shows the last five,
        // t3 to t7, rather than only t6 and t7, and a third press returns to t1 to t5. A tag
        // picked earlier shows as selected again.
        BookTag[] seven = new Gson().fromJson("[{tagid:1,title:'t1'},{tagid:2,title:'t2'},{tagid:3,title:'t3'},"
                + "{tagid:4,title:'t4'},{tagid:5,title:'t5'},{tagid:6,title:'t6'},{tagid:7,title:'t7'}]", BookTag[].class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelSelectActivity.class)
                .putExtra("com.valvivo.read.tag", new ArrayList<BookTag>(Arrays.asList(seven)));
        LabelSelectActivity tags = Robolectric.buildActivity(LabelSelectActivity.class, intent).setup().get();
        TextView first = tags.findViewById(R.id.tv_first);
        TextView count = tags.findViewById(R.id.bt_selected);
        first.performClick();
        tags.findViewById(R.id.bt_change).performClick();
        assertEquals("t3", first.getText().toString());
        assertEquals("t7", ((TextView) tags.findViewById(R.id.tv_fifth)).getText().toString());
        tags.findViewById(R.id.bt_change).performClick();
        assertEquals("t1", first.getText().toString());
        assertTrue(first.isSelected());
        // Deleting t1 from the selected list also clears it in the slots. Picking it again gives a
        // count of one out of four.
        count.performClick();
        tags.findViewById(R.id.bt_delete_one).performClick();
        assertFalse(first.isSelected());
        first.performClick();
        assertTrue(first.isSelected());
        assertEquals("已选 1 / 4", count.getText().toString());
    }
}

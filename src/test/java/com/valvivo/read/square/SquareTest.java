/*
 * Robolectric tests of the square tab on the main screen and of the theme screen: paging, the all,
 * followed and published tabs, likes, deleting your own post, the theme banner and an empty
 * theme's reload tip. openSquare finds the view of the SquareFragment2, switches to the tab and
 * waits for a first page. waitRows and title both read the wrapped posts adapter, so header and
 * footer rows never count. Each test seeds posts through post() or PostApi and then pulls or
 * switches tabs to see what the server returns.
 */
package com.valvivo.read.square;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.read.MainActivity;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.square.activity.PostDetailActivity;
import com.valvivo.read.square.activity.ThemeDetailActivity;
import com.valvivo.read.square.entity.Theme;
import com.valvivo.read.square.fragment.SquareFragment2;
import com.valvivo.read.square.post.PostApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SquareTest extends SquareBase {

    /**
     * Set by openSquare, which every test here must call before tab, waitRows or title.
     */
    private View square;
    private ListView list;

    @Before
    public void signIn() {
        login();
    }

    /** Opens the main screen's square tab and waits for its first page of the given size. */
    private void openSquare(int rows) {
        MainActivity main = open(MainActivity.class, null);
        // Keeps the view of the last SquareFragment2 found among the main screen's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SquareFragment2) {
                square = f.getView();
            }
        }
        list = square.findViewById(R.id.xListView);
        main.findViewById(R.id.tv_main_square).performClick();
        waitRows(rows);
    }

    private void waitRows(int rows) {
        idleUntil(() -> posts(list).getCount() == rows);
    }

    private String title(int i) {
        return ((TextView) row(list, i).findViewById(R.id.tv_square_postlist_title)).getText().toString();
    }

    private void tab(int id) {
        square.findViewById(id).performClick();
    }

    @Test
    public void squareTabShowsPagesThemesAndEachTab() {
        // Eleven posts in theme 2 plus the two seed posts give 13 in all; the first page holds 10,
        // newest first, so 帖11 is row 0.
        for (int i = 1; i <= 11; i++) {
            post(OTHER, 2, 1, "", "0", "帖" + i);
        }
        int[] done = {-1};
        PostApi.getInstance().checkCollect(3, (c, m, o) -> done[0] = c); // I follow 帖1
        idleUntil(() -> done[0] == 0);

        openSquare(10);
        assertEquals("帖11", title(0));
        assertEquals(3, ((ViewPager) square.findViewById(R.id.vp_square_themes)).getAdapter().getCount());
        // The footer loads the next page, reaching all 13 rows; row 11 is a seed post.
        footer(list).performClick();
        waitRows(13);
        assertEquals("睡前故事", title(11));

        post(OTHER, 0, 1, "", "0", "新帖");
        // After a new post, a pull resets the list to one 10-row page with the new post on top.
        pull(list);
        waitRows(10);
        assertEquals("新帖", title(0));

        // The followed tab shows only 帖1, and the published tab shows the signed-in user's 2
        // posts.
        tab(R.id.rbtn_square_myfocus);
        waitRows(1);
        assertEquals("帖1", title(0));
        tab(R.id.rbtn_square_mypublish);
        waitRows(2);
        assertEquals("睡前故事", title(0));
        tab(R.id.rbtn_square_all);
        waitRows(10);
        assertEquals("新帖", title(0));
    }

    @Test
    public void likeFromListTogglesOnServerAndRow() {
        openSquare(2);
        row(list, 0).findViewById(R.id.tv_square_postlist_good).performClick();
        // row() builds the row afresh from the adapter data, so its selected state shows what the
        // data holds and not a stale view.
        idleUntil(() -> row(list, 0).findViewById(R.id.tv_square_postlist_good).isSelected());
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.tv_square_postlist_good)).getText());
        pull(list); // the server kept it
        // The row count is already 2 before the reload answers, so the test idles first to let the
        // reload replace the rows.
        idleFor(500);
        waitRows(2);
        assertTrue(row(list, 0).findViewById(R.id.tv_square_postlist_good).isSelected());
        row(list, 0).findViewById(R.id.tv_square_postlist_good).performClick();
        idleUntil(() -> !row(list, 0).findViewById(R.id.tv_square_postlist_good).isSelected());
        assertEquals("0", ((TextView) row(list, 0).findViewById(R.id.tv_square_postlist_good)).getText());

        row(list, 0).findViewById(R.id.layout_item_for_click).performClick();
        PostDetailActivity detail = started(PostDetailActivity.class);
        idleUntil(() -> detail.findViewById(R.id.tv_postdetail_content).isShown());
        detail.findViewById(R.id.tv_postdetail_good1).performClick(); // the detail's post replaces the row
        idleUntil(() -> row(list, 0).findViewById(R.id.tv_square_postlist_good).isSelected());
        // After the detail screen's post replaces the row, the row must still open the detail
        // screen.
        row(list, 0).findViewById(R.id.layout_item_for_click).performClick();
        started(PostDetailActivity.class);
    }

    @Test
    public void pageAnsweredAfterATabSwitchStaysInItsTab() throws Exception {
        post(OTHER, 0, 1, "", "0", "别人的");
        openSquare(3);
        pull(list);
        // Real time passes before the tab switch, so the "all" answer may arrive after it; the
        // published tab must still show its own 2 rows.
        Thread.sleep(500); // the answer for "all" waits while the user switches tabs
        tab(R.id.rbtn_square_mypublish);
        waitRows(2);
        assertEquals("睡前故事", title(0));
        tab(R.id.rbtn_square_all);
        waitRows(3);
    }

    @Test
    public void deleteOwnPostAfterConfirmLeavesEveryTab() {
        post(OTHER, 0, 1, "", "0", "别人的");
        openSquare(3);
        // Row 0 is the other user's newest post, so its delete icon is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_square_postlist_itemdelete).getVisibility());
        // Both tabs load once before the delete, so the final check shows that the published tab
        // lost the post as well.
        tab(R.id.rbtn_square_mypublish);
        waitRows(2);
        tab(R.id.rbtn_square_all);
        waitRows(3);
        row(list, 1).findViewById(R.id.iv_square_postlist_itemdelete).performClick(); // 睡前故事
        idleFor(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting only happens after the confirm dialog's positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitRows(2);
        assertEquals("我家的小书架", title(1));
        tab(R.id.rbtn_square_mypublish);
        waitRows(1);
        // The pull confirms that the server no longer returns the deleted post.
        pull(list);
        idleFor(500);
        waitRows(1);
        assertEquals("我家的小书架", title(0));
    }

    @Test
    public void bannerOpensThemeWithItsHeaderAndPosts() {
        openSquare(2);
        ViewPager pager = square.findViewById(R.id.vp_square_themes);
        idleFor(100);
        pager.getChildAt(pager.getChildCount() - 1).performClick(); // pages are added in front, the first one last
        ThemeDetailActivity theme = started(ThemeDetailActivity.class);
        ListView themeList = theme.findViewById(R.id.xListView);
        idleUntil(() -> posts(themeList).getCount() == 1);
        // The banner page opens theme 1 and stores it on AppContext.
        assertEquals(1, AppContext.theme.getThemeid());
        assertTrue(theme.findViewById(R.id.iv_theme) != null);
        // A new post in theme 1 shows up after a pull, taking the list from 1 row to 2.
        post(OTHER, 1, 1, "", "0", "书架2");
        pull(themeList);
        idleUntil(() -> posts(themeList).getCount() == 2);
    }

    @Test
    public void emptyThemeReloadsOnTipTap() {
        // Theme 3 starts with no posts, so the screen shows its empty tip.
        AppContext.theme = new Theme(3, "讲故事大赛", "", "", "");
        ThemeDetailActivity theme = open(ThemeDetailActivity.class, null);
        TextView tip = theme.findViewById(R.id.tv_tip);
        idleUntil(() -> "还没有内容哦".equals(tip.getText().toString()));
        post(ME, 3, 1, "", "0", "我的故事");
        // tap, unlike performClick, needs the tip layout to be clickable, so this also checks that
        // the reload starts from a real touch.
        tap(theme.findViewById(R.id.layout_tip));
        ListView themeList = theme.findViewById(R.id.xListView);
        idleUntil(() -> posts(themeList).getCount() == 1);
        assertTrue(themeList.isShown());
    }
}

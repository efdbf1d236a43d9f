/*
 * Lets the user pick up to four interest tags from a list passed in the Intent, shown five at a
 * time, and submits their ids together with the account's user id. The five shown tags live in
 * clist, which nextTagPage refills from list and baseList, while rearrangeTagLayout moves and
 * restyles the five tag views for each new group. Each tag view's selection follows the parity of
 * its click counter, and selectedCount is kept equal to the size of selectedTagList, which holds
 * tags in the order they were chosen. A panel toggled by bt_selected lists the chosen tags with
 * delete buttons, and completing joins their ids into one '$'-separated string.
 */
package com.valvivo.read.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.AppManager;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.home.entity.BookTag;
import com.valvivo.read.util.WebViewUtil;

import java.util.ArrayList;

public class LabelSelectActivity extends BaseActivity {

    @ViewInject(value = R.id.tv_first)
    TextView tv_first;
    @ViewInject(value = R.id.tv_second)
    TextView tv_second;
    @ViewInject(value = R.id.tv_third)
    TextView tv_third;
    @ViewInject(value = R.id.tv_fourth)
    TextView tv_fourth;
    @ViewInject(value = R.id.tv_fifth)
    TextView tv_fifth;
    @ViewInject(value = R.id.navigation_left_btn)
    ImageView leftbtn;
    @ViewInject(value = R.id.navigation_title)
    TextView title;
    @ViewInject(value = R.id.bt_selected)
    Button bt_selected;
    @ViewInject(value = R.id.view_translucent)
    View translucentView;
    @ViewInject(value = R.id.tv_selected_one)
    TextView selectedTagViewOne;
    @ViewInject(value = R.id.tv_selected_two)
    TextView selectedTagViewTwo;
    @ViewInject(value = R.id.tv_selected_three)
    TextView selectedTagViewThree;
    @ViewInject(value = R.id.tv_selected_four)
    TextView selectedTagViewFour;
    @ViewInject(value = R.id.bt_delete_one)
    Button deleteButtonOne;
    @ViewInject(value = R.id.bt_delete_two)
    Button deleteButtonTwo;
    @ViewInject(value = R.id.bt_delete_three)
    Button deleteButtonThree;
    @ViewInject(value = R.id.bt_delete_four)
    Button deleteButtonFour;


    /**
     * Tags from the first tag of the current group to the end of the passed-in list; nextTagPage
     * shrinks it by five per change and sets it back to baseList when it wraps.
     */
    ArrayList<BookTag> list;
    /**
     * The full passed-in list, the same object list starts as; nextTagPage reads it for the wrap
     * and for filling the last group.
     */
    ArrayList<BookTag> baseList;
    /**
     * The five tags now on screen, where positions 0 to 4 belong to tv_first to tv_fifth.
     */
    ArrayList<BookTag> clist;
    /**
     * Chosen tags in the order they were chosen, at most four; panel slot N and delete button N
     * refer to entry N.
     */
    ArrayList<BookTag> selectedTagList;
    /**
     * Each counter tracks clicks on one tag view. An odd value means that view is selected and an
     * even value means it is not. The counters are set back to zero whenever the tag group
     * changes, or to one for a tag already selected.
     */
    int firstTvCount, secondTvCount, thirdTvCount, fourthTvCount, fifthTvCount = 0;
    /**
     * Number of tag group changes so far; rearrangeTagLayout picks its arrangement by index % 3,
     * and index is never reset, so the layout cycle runs apart from the tag list wrapping.
     */
    int index = 0;
    /**
     * Number of chosen tags, kept equal to selectedTagList.size() by every add and remove path;
     * refreshSelectedViews and the id joining read this instead of the list size.
     */
    int selectedCount = 0;
    /**
     * Click counter for bt_selected, where an odd value means the chosen-tag panel is open; it
     * only grows while at least one tag is chosen.
     */
    int selectedTagCount = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_select);
        // Fills every @ViewInject field from the layout; getData and initTitle write into those
        // views, so they must come after this call.
        ViewUtils.inject(this);
        firstTvCount = 0;
        secondTvCount = 0;
        thirdTvCount = 0;
        fourthTvCount = 0;
        fifthTvCount = 0;
        index = 0;
        selectedCount = 0;
        selectedTagCount = 0;
        // Must exist before any click arrives, since every tag click adds to or removes from it.
        selectedTagList = new ArrayList<BookTag>();

        getData();
        initTitle();
    }

    private void getData() {
        // The extra must be an ArrayList of BookTag with at least five entries: a null extra makes
        // list.subList throw NullPointerException, and fewer than five makes subList(0, 5) throw
        // IndexOutOfBoundsException.
        list = (ArrayList<BookTag>) getIntent().getSerializableExtra("com.valvivo.read.tag");
        // Both fields start as the same object; nextTagPage later assigns new lists to list, so
        // baseList keeps the full list.
        baseList = list;
        // The copy holds the same BookTag objects as the passed-in list, which lets later contains
        // and remove calls match tags across groups.
        clist = new ArrayList<BookTag>(list.subList(0, 5));
        tv_first.setText(clist.get(0).getTitle());
        tv_second.setText(clist.get(1).getTitle());
        tv_third.setText(clist.get(2).getTitle());
        tv_fourth.setText(clist.get(3).getTitle());
        tv_fifth.setText(clist.get(4).getTitle());
    }

    private void initTitle() {
        leftbtn.setVisibility(View.VISIBLE);
        title.setText("兴趣特征选择");
    }

    @OnClick(value = {
            R.id.navigation_left_btn, R.id.tv_first, R.id.tv_second, R.id.tv_third,
            R.id.tv_fourth, R.id.tv_fifth, R.id.bt_change, R.id.bt_complete, R.id.bt_selected,
            R.id.bt_delete_one, R.id.bt_delete_two, R.id.bt_delete_three, R.id.bt_delete_four
    }) public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.navigation_left_btn:
                onBackPressed();
                break;
            // Each tag view case works the same way on its own counter and clist slot: an odd
            // count after the increment means the click selects, an even one deselects. Example:
            // with four tags chosen, clicking an unselected view takes its counter from 0 to 1 and
            // selectedCount from 4 to 5; since 5 > 4 both are put back, to 0 and 4, the view stays
            // unselected and a toast shows.
            case R.id.tv_first:
                firstTvCount++;
                if (firstTvCount % 2 == 0) {
                    //偶数次点击,剔除选中的标签-1
                    view.setSelected(false);
                    selectedCount--;
                    // Removes by object; clist holds the same BookTag object that was added, so
                    // the matching entry is found.
                    selectedTagList.remove(clist.get(0));
                } else {
                    selectedCount++;
                    // The limit is checked after the increment, so it passes for the first through
                    // fourth chosen tag.
                    if (selectedCount <= 4) {
                        selectedTagList.add(clist.get(0));
                        view.setSelected(true);
                    } else {
                        selectedCount--;
                        firstTvCount--;
                        showToast("一次最多选择4个标签");
                    }
                }
                // Rewritten after either branch, so a refused click leaves the text at 4.
                bt_selected.setText("已选 " + selectedCount + " / 4");
                break;
            // Same logic as tv_first, on secondTvCount and clist slot 1.
            case R.id.tv_second:
                secondTvCount++;
                if (secondTvCount % 2 == 0) {
                    //偶数次点击,剔除选中的标签-1
                    view.setSelected(false);
                    selectedCount--;
                    selectedTagList.remove(clist.get(1));
                } else {
                    selectedCount++;
                    if (selectedCount <= 4) {
                        selectedTagList.add(clist.get(1));
                        view.setSelected(true);
                    } else {
                        selectedCount--;
                        secondTvCount--;
                        showToast("一次最多选择4个标签");
                    }
                }
                bt_selected.setText("已选 " + selectedCount + " / 4");
                break;
            // Same logic as tv_first, on clist slot 2; here the view is marked selected before the
            // list add, with the same result.
            case R.id.tv_third:
                thirdTvCount++;
                if (thirdTvCount % 2 == 0) {
                    //偶数次点击,剔除选中的标签-1
                    view.setSelected(false);
                    selectedCount--;
                    selectedTagList.remove(clist.get(2));
                } else {
                    selectedCount++;
                    if (selectedCount <= 4) {
                        view.setSelected(true);
                        selectedTagList.add(clist.get(2));
                    } else {
                        selectedCount--;
                        thirdTvCount--;
                        showToast("一次最多选择4个标签");
                    }
                }
                bt_selected.setText("已选 " + selectedCount + " / 4");
                break;
            // Same logic as tv_third, on fourthTvCount and clist slot 3.
            case R.id.tv_fourth:
                fourthTvCount++;
                if (fourthTvCount % 2 == 0) {
                    //偶数次点击,剔除选中的标签-1
                    view.setSelected(false);
                    selectedCount--;
                    selectedTagList.remove(clist.get(3));
                } else {
                    selectedCount++;
                    if (selectedCount <= 4) {
                        view.setSelected(true);
                        selectedTagList.add(clist.get(3));
                    } else {
                        selectedCount--;
                        fourthTvCount--;
                        showToast("一次最多选择4个标签");
                    }
                }
                bt_selected.setText("已选 " + selectedCount + " / 4");
                break;
            // Same logic as tv_third, on fifthTvCount and clist slot 4.
            case R.id.tv_fifth:
                fifthTvCount++;
                if (fifthTvCount % 2 == 0) {
                    //偶数次点击,剔除选中的标签-1
                    view.setSelected(false);
                    selectedCount--;
                    selectedTagList.remove(clist.get(4));
                } else {
                    selectedCount++;
                    if (selectedCount <= 4) {
                        view.setSelected(true);
                        selectedTagList.add(clist.get(4));
                    } else {
                        selectedCount--;
                        fifthTvCount--;
                        showToast("一次最多选择4个标签");
                    }
                }
                bt_selected.setText("已选 " + selectedCount + " / 4");
                break;
            // The tag group changes, so every tag view is cleared and its counter reset. Tags
            // already in selectedTagList stay selected even though they are no longer shown, and
            // one that shows again is drawn selected with its counter at one.
            case R.id.bt_change:
                // Refills clist and the five texts; it must run before the shownAgain calls, which
                // read the new clist.
                nextTagPage();
                rearrangeTagLayout();
                // Has to follow rearrangeTagLayout, which marks every view unselected and sets
                // every counter to zero; in the other order the restored selections would be
                // wiped.
                firstTvCount = shownAgain(tv_first, clist.get(0));
                secondTvCount = shownAgain(tv_second, clist.get(1));
                thirdTvCount = shownAgain(tv_third, clist.get(2));
                fourthTvCount = shownAgain(tv_fourth, clist.get(3));
                fifthTvCount = shownAgain(tv_fifth, clist.get(4));
                break;
            case R.id.bt_complete:
                // With nothing chosen only a toast shows, and the activity stays open.
                if (selectedCount == 0) {
                    showToast("请至少选择一个标签");
                } else {
                    showLoadingDialog("正在加载...");
                    //拼接tagid
                    String tagids = "";
                    // Always builds four '$'-separated slots, padding the missing ones with -1.
                    // Example: two chosen tags with ids 7 and 12 give "7$12$-1$-1". The last
                    // branch covers a count of 4, the largest the tag click limit allows.
                    if (selectedCount == 1) {
                        tagids =
                                selectedTagList.get(0).getTagid() + "$-1$-1$-1";
                    } else if (selectedCount == 2) {
                        tagids =
                                selectedTagList.get(0).getTagid() + "$" + selectedTagList.get(1).getTagid() +
                                        "$-1$-1";
                    } else if (selectedCount == 3) {
                        tagids =
                                selectedTagList.get(0).getTagid() + "$" + selectedTagList.get(1).getTagid() +
                                        "$" + selectedTagList.get(2).getTagid() + "$-1";
                    } else {
                        tagids =
                                selectedTagList.get(0).getTagid() + "$" + selectedTagList.get(1).getTagid() +
                                        "$" + selectedTagList.get(2).getTagid() + "$" +
                                        selectedTagList.get(3).getTagid();
                    }
                    // The user id becomes a string by concatenation with an empty string; the
                    // loading dialog is cancelled once this call returns, and the activity is then
                    // finished through AppManager.
                    WebViewUtil.getInstance()
                            .handleAddExtBooks("" + AppContext.getInstance().getAccountInfo().getUserid(),
                                               tagids);
                    cancelLoadingDialog();
                    AppManager.getAppManager().finishActivity();
                }
                break;
            case R.id.bt_selected:
                // Counts only while something is chosen, so a click with no tags chosen leaves the
                // panel state as it was.
                if (selectedCount != 0) {
                    selectedTagCount++;
                }

                // An odd count opens the panel: the overlay background is set to alpha 150 of 255
                // and shown, and refreshSelectedViews fills the four slots. An even count hides
                // the overlay, all four slots and all four delete buttons.
                if (selectedTagCount % 2 != 0) {
                    if (selectedCount != 0) {
                        translucentView.getBackground().setAlpha(150);
                        translucentView.setVisibility(View.VISIBLE);
                    }
                    refreshSelectedViews();
                } else {
                    translucentView.setVisibility(View.GONE);
                    selectedTagViewOne.setVisibility(View.GONE);
                    selectedTagViewTwo.setVisibility(View.GONE);
                    selectedTagViewThree.setVisibility(View.GONE);
                    selectedTagViewFour.setVisibility(View.GONE);
                    deleteButtonOne.setVisibility(View.GONE);
                    deleteButtonTwo.setVisibility(View.GONE);
                    deleteButtonThree.setVisibility(View.GONE);
                    deleteButtonFour.setVisibility(View.GONE);

                }

                break;
            // Each delete case removes one entry of selectedTagList by its slot. deselectTag runs
            // before the removal because it needs the tag object, and it clears the tag view only
            // if that tag is in the shown group. Removing by index shifts later entries up one
            // slot, and refreshSelectedViews redraws them in their new places.
            case R.id.bt_delete_one:
                // Lowered first so refreshSelectedViews draws the smaller count, matching the list
                // after the removal below.
                selectedCount--;
                deselectTag(selectedTagList.get(0));
                selectedTagList.remove(0);
                refreshSelectedViews();
                bt_selected.setText("已选 " + selectedCount + " / 4");
                // refreshSelectedViews does nothing for a count of 0, so the panel is hidden here
                // when no tag is left.
                if (selectedCount == 0) {
                    translucentView.setVisibility(View.GONE);
                    selectedTagViewOne.setVisibility(View.GONE);
                    selectedTagViewTwo.setVisibility(View.GONE);
                    selectedTagViewThree.setVisibility(View.GONE);
                    selectedTagViewFour.setVisibility(View.GONE);
                    deleteButtonOne.setVisibility(View.GONE);
                    deleteButtonTwo.setVisibility(View.GONE);
                    deleteButtonThree.setVisibility(View.GONE);
                    deleteButtonFour.setVisibility(View.GONE);
                }
                break;
            // Same as bt_delete_one, for entry 1.
            case R.id.bt_delete_two:
                selectedCount--;
                deselectTag(selectedTagList.get(1));
                selectedTagList.remove(1);
                refreshSelectedViews();
                bt_selected.setText("已选 " + selectedCount + " / 4");
                if (selectedCount == 0) {
                    translucentView.setVisibility(View.GONE);
                    selectedTagViewOne.setVisibility(View.GONE);
                    selectedTagViewTwo.setVisibility(View.GONE);
                    selectedTagViewThree.setVisibility(View.GONE);
                    selectedTagViewFour.setVisibility(View.GONE);
                    deleteButtonOne.setVisibility(View.GONE);
                    deleteButtonTwo.setVisibility(View.GONE);
                    deleteButtonThree.setVisibility(View.GONE);
                    deleteButtonFour.setVisibility(View.GONE);
                }
                break;
            // Same as bt_delete_one, for entry 2.
            case R.id.bt_delete_three:
                selectedCount--;
                deselectTag(selectedTagList.get(2));
                selectedTagList.remove(2);
                refreshSelectedViews();
                bt_selected.setText("已选 " + selectedCount + " / 4");
                if (selectedCount == 0) {
                    translucentView.setVisibility(View.GONE);
                    selectedTagViewOne.setVisibility(View.GONE);
                    selectedTagViewTwo.setVisibility(View.GONE);
                    selectedTagViewThree.setVisibility(View.GONE);
                    selectedTagViewFour.setVisibility(View.GONE);
                    deleteButtonOne.setVisibility(View.GONE);
                    deleteButtonTwo.setVisibility(View.GONE);
                    deleteButtonThree.setVisibility(View.GONE);
                    deleteButtonFour.setVisibility(View.GONE);
                }
                break;
            // Same as bt_delete_one, for entry 3; only reachable with four tags chosen.
            case R.id.bt_delete_four:
                selectedCount--;
                deselectTag(selectedTagList.get(3));
                selectedTagList.remove(3);
                refreshSelectedViews();
                bt_selected.setText("已选 " + selectedCount + " / 4");
                if (selectedCount == 0) {
                    translucentView.setVisibility(View.GONE);
                    selectedTagViewOne.setVisibility(View.GONE);
                    selectedTagViewTwo.setVisibility(View.GONE);
                    selectedTagViewThree.setVisibility(View.GONE);
                    selectedTagViewFour.setVisibility(View.GONE);
                    deleteButtonOne.setVisibility(View.GONE);
                    deleteButtonTwo.setVisibility(View.GONE);
                    deleteButtonThree.setVisibility(View.GONE);
                    deleteButtonFour.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 切换标签组
     */
    public void nextTagPage() {
        // Raised before the group moves on, so the rearrangeTagLayout call that follows sees the
        // new count.
        index++;
        // Advances five tags at a time by dropping the first five. When five or fewer are left, it
        // wraps back to the full original list. If the tag count is not a multiple of five, the
        // last page shows the last five tags of the full list.
        if (list.size() > 5) {
            // Example with twelve tags: the first change leaves tags 5 to 11 in list and shows 5
            // to 9; the second leaves 10 and 11, so clist takes tags 7 to 11 from baseList; the
            // third wraps back to tags 0 to 4.
            list = new ArrayList<BookTag>(list.subList(5, list.size()));
            clist = new ArrayList<BookTag>(list.size() >= 5 ? list.subList(0, 5)
                    : baseList.subList(baseList.size() - 5, baseList.size()));
        } else {
            list = baseList;
            // After a wrap list is baseList again, so the next change starts over from the full
            // list.
            clist = new ArrayList<BookTag>(list.subList(0, 5));
        }
        // Only the texts change here; selection state is left to the caller.
        tv_first.setText(clist.get(0).getTitle());
        tv_second.setText(clist.get(1).getTitle());
        tv_third.setText(clist.get(2).getTitle());
        tv_fourth.setText(clist.get(3).getTitle());
        tv_fifth.setText(clist.get(4).getTitle());
    }


    /**
     * Draws a tag view selected when its tag is already in selectedTagList, and gives the click
     * counter that goes with it: one when selected, else zero.
     */
    private int shownAgain(TextView view, BookTag tag) {
        boolean selected = selectedTagList.contains(tag);
        view.setSelected(selected);
        return selected ? 1 : 0;
    }

    /**
     * 重新排列标签组布局
     */
    public void rearrangeTagLayout() {
        // index % 3 steps through three arrangements in the order 1, 2, 0. Each branch rewrites
        // only the rules that differ from the arrangement before it, so the views depend on that
        // order: branch 1 relies on first and second already being top-aligned from branch 0 or
        // the layout file, and branch 0 leaves third and fourth below first and second as branch 2
        // set them.
        if (index % 3 == 1) {
            RelativeLayout.LayoutParams fifthTvLp = (RelativeLayout.LayoutParams) tv_fifth.getLayoutParams();
            RelativeLayout.LayoutParams thirdTvLp = (RelativeLayout.LayoutParams) tv_third.getLayoutParams();
            RelativeLayout.LayoutParams fourthTvLp = (RelativeLayout.LayoutParams) tv_fourth.getLayoutParams();
            // A RelativeLayout rule with anchor 0 removes that rule, so each BELOW rule is cleared
            // before it is given its new anchor.
            fifthTvLp.addRule(RelativeLayout.BELOW, 0);
            // Fifth moves under first, then third and fourth both go under fifth.
            fifthTvLp.addRule(RelativeLayout.BELOW, R.id.tv_first);
            thirdTvLp.addRule(RelativeLayout.BELOW, 0);
            thirdTvLp.addRule(RelativeLayout.BELOW, R.id.tv_fifth);
            fourthTvLp.addRule(RelativeLayout.BELOW, 0);
            fourthTvLp.addRule(RelativeLayout.BELOW, R.id.tv_fifth);
            // Setting the params again makes the changed rules take effect on the next layout
            // pass.
            tv_fifth.setLayoutParams(fifthTvLp);
            tv_third.setLayoutParams(thirdTvLp);
            tv_fourth.setLayoutParams(fourthTvLp);

            // Each arrangement has its own set of five selector backgrounds.
            tv_first.setBackgroundResource(R.drawable.selector_home_booklist_batag);
            tv_second.setBackgroundResource(R.drawable.selector_home_booklist_bbtag);
            tv_third.setBackgroundResource(R.drawable.selector_home_booklist_betag);
            tv_fourth.setBackgroundResource(R.drawable.selector_home_booklist_bctag);
            tv_fifth.setBackgroundResource(R.drawable.selector_home_booklist_bdtag);
            tv_first.setSelected(false);
            tv_second.setSelected(false);
            tv_third.setSelected(false);
            tv_fourth.setSelected(false);
            tv_fifth.setSelected(false);
            firstTvCount = 0;
            secondTvCount = 0;
            thirdTvCount = 0;
            fourthTvCount = 0;
            fifthTvCount = 0;
        } else if (index % 3 == 2) {
            RelativeLayout.LayoutParams fifthTvLp = (RelativeLayout.LayoutParams) tv_fifth.getLayoutParams();
            RelativeLayout.LayoutParams firstTvLp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            RelativeLayout.LayoutParams secondTvLp = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            RelativeLayout.LayoutParams thirdTvLp = (RelativeLayout.LayoutParams) tv_third.getLayoutParams();
            RelativeLayout.LayoutParams fourthTvLp = (RelativeLayout.LayoutParams) tv_fourth.getLayoutParams();

            // First and second drop top alignment and fifth takes the top; first and second then
            // go under fifth, third under first and fourth under second.
            firstTvLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            secondTvLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            fifthTvLp.addRule(RelativeLayout.BELOW, 0);
            // The single-argument addRule turns the rule on without an anchor view.
            fifthTvLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            firstTvLp.addRule(RelativeLayout.BELOW, R.id.tv_fifth);
            secondTvLp.addRule(RelativeLayout.BELOW, R.id.tv_fifth);
            thirdTvLp.addRule(RelativeLayout.BELOW, R.id.tv_first);
            fourthTvLp.addRule(RelativeLayout.BELOW, R.id.tv_second);
            tv_first.setLayoutParams(firstTvLp);
            tv_second.setLayoutParams(secondTvLp);
            tv_third.setLayoutParams(thirdTvLp);
            tv_fourth.setLayoutParams(fourthTvLp);
            tv_fifth.setLayoutParams(fifthTvLp);

            tv_first.setBackgroundResource(R.drawable.selector_home_booklist_cetag);
            tv_second.setBackgroundResource(R.drawable.selector_home_booklist_catag);
            tv_third.setBackgroundResource(R.drawable.selector_home_booklist_cbtag);
            tv_fourth.setBackgroundResource(R.drawable.selector_home_booklist_cctag);
            tv_fifth.setBackgroundResource(R.drawable.selector_home_booklist_cdtag);
            tv_first.setSelected(false);
            tv_second.setSelected(false);
            tv_third.setSelected(false);
            tv_fourth.setSelected(false);
            tv_fifth.setSelected(false);
            firstTvCount = 0;
            secondTvCount = 0;
            thirdTvCount = 0;
            fourthTvCount = 0;
            fifthTvCount = 0;
        } else {
            RelativeLayout.LayoutParams fifthTvLp = (RelativeLayout.LayoutParams) tv_fifth.getLayoutParams();
            RelativeLayout.LayoutParams firstTvLp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            RelativeLayout.LayoutParams secondTvLp = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            RelativeLayout.LayoutParams thirdTvLp = (RelativeLayout.LayoutParams) tv_third.getLayoutParams();
            RelativeLayout.LayoutParams foutrhTvLp = (RelativeLayout.LayoutParams) tv_fourth.getLayoutParams();

            // First and second return to the top and fifth goes under third; third and fourth keep
            // the BELOW rules branch 2 gave them, so their params are not set again.
            firstTvLp.addRule(RelativeLayout.BELOW, 0);
            secondTvLp.addRule(RelativeLayout.BELOW, 0);
            fifthTvLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            firstTvLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            secondTvLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            fifthTvLp.addRule(RelativeLayout.BELOW, R.id.tv_third);

            tv_first.setLayoutParams(firstTvLp);
            tv_second.setLayoutParams(secondTvLp);
            tv_fifth.setLayoutParams(fifthTvLp);
            tv_first.setBackgroundResource(R.drawable.selector_home_booklist_aatag);
            tv_second.setBackgroundResource(R.drawable.selector_home_booklist_abtag);
            tv_third.setBackgroundResource(R.drawable.selector_home_booklist_actag);
            tv_fourth.setBackgroundResource(R.drawable.selector_home_booklist_adtag);
            tv_fifth.setBackgroundResource(R.drawable.selector_home_booklist_aetag);
            tv_first.setSelected(false);
            tv_second.setSelected(false);
            tv_third.setSelected(false);
            tv_fourth.setSelected(false);
            tv_fifth.setSelected(false);
            firstTvCount = 0;
            secondTvCount = 0;
            thirdTvCount = 0;
            fourthTvCount = 0;
            fifthTvCount = 0;
        }
    }

    /**
     * 取消选中标签状态
     */
    public void deselectTag(BookTag tag) {
        // Finds which shown slot holds the tag by comparing tag ids; if none does, the tag was
        // chosen in another group and no view changes. The counter drops by one, from odd to even,
        // so the next click on that view selects it again.
        if (tag.getTagid() == clist.get(0).getTagid()) {
            tv_first.setSelected(false);
            firstTvCount--;
        } else if (tag.getTagid() == clist.get(1).getTagid()) {
            tv_second.setSelected(false);
            secondTvCount--;
        } else if (tag.getTagid() == clist.get(2).getTagid()) {
            tv_third.setSelected(false);
            thirdTvCount--;
        } else if (tag.getTagid() == clist.get(3).getTagid()) {
            tv_fourth.setSelected(false);
            fourthTvCount--;
        } else if (tag.getTagid() == clist.get(4).getTagid()) {
            tv_fifth.setSelected(false);
            fifthTvCount--;
        }
    }

    /**
     * 按已选数量刷新已选标签栏
     */
    public void refreshSelectedViews() {
        // Relies on selectedTagList holding exactly selectedCount entries. The first selectedCount
        // slots get a tag title in orange, a selected state and a visible delete button; the rest
        // show a grey placeholder with their delete button gone. Example: a count of 2 fills slots
        // one and two and puts the placeholder in three and four.
        switch (selectedCount) {
            // Count 0 changes nothing; the callers hide the panel themselves.
            case 0:
                break;
            case 1:

                selectedTagViewOne.setVisibility(View.VISIBLE);
                selectedTagViewOne.setText(selectedTagList.get(0).getTitle());
                selectedTagViewOne.setTextColor(Color.parseColor("#ff7304"));
                selectedTagViewOne.setSelected(true);
                deleteButtonOne.setVisibility(View.VISIBLE);

                selectedTagViewTwo.setVisibility(View.VISIBLE);
                selectedTagViewTwo.setText("暂无标签");
                selectedTagViewTwo.setTextColor(Color.parseColor("#afafaf"));
                selectedTagViewTwo.setSelected(false);
                deleteButtonTwo.setVisibility(View.GONE);

                selectedTagViewThree.setVisibility(View.VISIBLE);
                selectedTagViewThree.setText("暂无标签");
                selectedTagViewThree.setTextColor(Color.parseColor("#afafaf"));
                selectedTagViewThree.setSelected(false);
                deleteButtonThree.setVisibility(View.GONE);

                selectedTagViewFour.setVisibility(View.VISIBLE);
                selectedTagViewFour.setText("暂无标签");
                selectedTagViewFour.setTextColor(Color.parseColor("#afafaf"));
                selectedTagViewFour.setSelected(false);
                deleteButtonFour.setVisibility(View.GONE);

                break;
            case 2:
                selectedTagViewOne.setVisibility(View.VISIBLE);
                selectedTagViewOne.setText(selectedTagList.get(0).getTitle());
                selectedTagViewOne.setTextColor(Color.parseColor("#ff7304"));
                selectedTagViewOne.setSelected(true);
                deleteButtonOne.setVisibility(View.VISIBLE);

                selectedTagViewTwo.setVisibility(View.VISIBLE);
                selectedTagViewTwo.setText(selectedTagList.get(1).getTitle());
                selectedTagViewTwo.setTextColor(Color.parseColor("#ff7304"));
                selectedTagViewTwo.setSelected(true);
                deleteButtonTwo.setVisibility(View.VISIBLE);

                selectedTagViewThree.setVisibility(View.VISIBLE);
                selectedTagViewThree.setText("暂无标签");
                selectedTagViewThree.setTextColor(Color.parseColor("#afafaf"));
                selectedTagViewThree.setSelected(false);
                deleteButtonThree.setVisibility(View.GONE);

                selectedTagViewFour.setVisibility(View.VISIBLE);
                selectedTagViewFour.setText("暂无标签");
                selectedTagViewFour.setTextColor(Color.parseColor("#afafaf"));
                selectedTagViewFour.setSelected(false);
                deleteButtonFour.setVisibility(View.GONE);

                break;
            case 3:
                selectedTagViewOne.setVisibility(View.VISIBLE);
                selectedTagViewOne.setText(selectedTagList.get(0).getTitle());
                selectedTagViewOne.setTextColor(Color.parseColor("#ff7304"));
                selectedTagViewOne.setSelected(true);
                deleteButtonOne.setVisibility(View.VISIBLE);

                selectedTagViewTwo.setVisibility(View.VISIBLE);
                selectedTagViewTwo.setText(selectedTagList.get(1).getTitle());
                selectedTagViewTwo.setTextColor(Color.parseColor("#ff7304"));
                selectedTagViewTwo.setSelected(true);
                deleteButtonTwo.setVisibility(View.VISIBLE);

                selectedTagViewThree.setVisibility(View.VISIBLE);
                selectedTagViewThree.setText(selectedTagList.get(2).getTitle());
                selectedTagViewThree.setTextColor(Color.parseColor("#ff7304"));
                selectedTagViewThree.setSelected(true);
                deleteButtonThree.setVisibility(View.VISIBLE);

                selectedTagViewFour.setVisibility(View.VISIBLE);
                selectedTagViewFour.setText("暂无标签");
                selectedTagViewFour.setTextColor(Color.parseColor("#afafaf"));
                selectedTagViewFour.setSelected(false);
                deleteButtonFour.setVisibility(View.GONE);

                break;
            case 4:
                selectedTagViewOne.setVisibility(View.VISIBLE);
                selectedTagViewOne.setText(selectedTagList.get(0).getTitle());
                selectedTagViewOne.setTextColor(Color.parseColor("#ff7304"));
                selectedTagViewOne.setSelected(true);
                deleteButtonOne.setVisibility(View.VISIBLE);

                selectedTagViewTwo.setVisibility(View.VISIBLE);
                selectedTagViewTwo.setText(selectedTagList.get(1).getTitle());
                selectedTagViewTwo.setTextColor(Color.parseColor("#ff7304"));
                selectedTagViewTwo.setSelected(true);
                deleteButtonTwo.setVisibility(View.VISIBLE);

                selectedTagViewThree.setVisibility(View.VISIBLE);
                selectedTagViewThree.setText(selectedTagList.get(2).getTitle());
                selectedTagViewThree.setTextColor(Color.parseColor("#ff7304"));
                selectedTagViewThree.setSelected(true);
                deleteButtonThree.setVisibility(View.VISIBLE);

                selectedTagViewFour.setVisibility(View.VISIBLE);
                selectedTagViewFour.setText(selectedTagList.get(3).getTitle());
                selectedTagViewFour.setTextColor(Color.parseColor("#ff7304"));
                selectedTagViewFour.setSelected(true);
                deleteButtonFour.setVisibility(View.VISIBLE);

                break;
            // Counts above 4 do not arise, since tag clicks refuse a fifth tag.
            default:
                break;
        }
    }
}

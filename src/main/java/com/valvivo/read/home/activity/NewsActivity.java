/*
 * Shows stored push messages as a list, ten per page, with a tip layout standing in for the list
 * while loading or when there is nothing to show. initView loads page 0 from GetuiMessageUtils and
 * either shows the empty tip or sets up the adapter and item clicks, which pass the tapped message
 * to GetuiMessageUtils.handleMessageClick. A refresh reloads page 0 into the same list object, and
 * onLoadMore appends the next page, with currentPage set to -1 once a page comes back empty.
 * Loading more is switched off at start and again after every refresh or load.
 */
package com.valvivo.read.home.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.common.entity.GetuiMessage;
import com.valvivo.read.home.adapter.NewsListAdapter;
import com.valvivo.read.util.GetuiMessageUtils;
import com.valvivo.read.widget.xlistview.XListView;

import java.util.List;

public class NewsActivity extends BaseActivity implements XListView.XListViewListener {

    @ViewInject(value = R.id.navigation_left_btn)
    ImageView leftbtn;
    @ViewInject(value = R.id.navigation_title)
    TextView title;
    @ViewInject(value = R.id.lv_newslist)
    XListView newsListView;
    @ViewInject(value = R.id.layout_tip)
    RelativeLayout layoutTip;
    private NewsListAdapter newsAdapter;
    private TextView tipTextView;
    private ImageView tipImageView;

    private List<GetuiMessage> newsList;

    /**
     * Item click positions count one row before the first message, so position 1 maps to newsList
     * index 0.
     */
    private int headerCount = 1;
    /**
     * Index of the last page loaded; -1 means an empty page was reached and no more are asked for
     * until a refresh sets it back to 0.
     */
    private int currentPage = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        leftbtn.setVisibility(View.VISIBLE);
        title.setText("最新动态");

        newsListView.setPullLoadEnable(false); // 设置不能加载更多
        newsListView.setXListViewListener(this);

        initTipLayout();

        // Only a non-empty first page creates the adapter and the item click listener.
        newsList = GetuiMessageUtils.loadMessagePage(currentPage, 10);
        if (newsList == null || newsList.size() == 0) {
            showEmptyTip();
        } else {
            showListView();
            newsAdapter = new NewsListAdapter(newsList);
            newsListView.setAdapter(newsAdapter);
            newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                    GetuiMessage newsDto = newsList.get(position - headerCount);
                    GetuiMessageUtils.handleMessageClick(NewsActivity.this, newsDto);
                }
            });

        }

    }

    private void initTipLayout() {
        layoutTip.setVisibility(View.VISIBLE);
        tipTextView = (TextView) layoutTip.findViewById(R.id.tv_tip);
        tipImageView = (ImageView) layoutTip.findViewById(R.id.iv_tip);
        showLoadingTip();
        // Tapping the tip shows the loading state again and reloads page 0; showEmptyTip turns
        // clicks on the tip off afterwards.
        layoutTip.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showLoadingTip();
                onRefresh();
            }
        });
    }


    @OnClick(value = {R.id.navigation_left_btn}) public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.navigation_left_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    @Override public void onRefresh() {
        // Resets paging and clears and refills the list object the adapter was built with instead
        // of assigning a new one, then notifies the adapter.
        currentPage = 0;
        newsList.clear();
        newsList.addAll(GetuiMessageUtils.loadMessagePage(currentPage, 10));
        newsAdapter.notifyDataSetChanged();
        if (newsList.size() == 0) {
            showEmptyTip();
        }
        stopLoading();
    }

    @Override public void onLoadMore() {
        if (currentPage == -1) {
            showToast("没有更多数据了");
            stopLoading();
        } else {
            // The pre-increment means the first call after page 0 asks for page 1; the local list
            // hides the field, hence this.newsList below.
            List<GetuiMessage> newsList = GetuiMessageUtils.loadMessagePage(++currentPage, 10);
            if (newsList.size() == 0) {
                showToast("没有更多数据了");
                currentPage = -1;
            } else {
                this.newsList.addAll(newsList);
                newsAdapter.notifyDataSetChanged();
            }
            stopLoading();
        }
    }

    /**
     * Ends both the refresh and the load-more indicator, since either callback ends here, and
     * switches loading more off again.
     */
    private void stopLoading() {
        newsListView.stopRefresh();
        newsListView.stopLoadMore();
        newsListView.setRefreshTime("刚刚");
        newsListView.setPullLoadEnable(false);
    }

    private void showLoadingTip() {
        layoutTip.setVisibility(View.VISIBLE);
        newsListView.setVisibility(View.GONE);
        tipImageView.setImageResource(R.drawable.anim_common_loading);
        // The cast relies on anim_common_loading being an animation drawable; showEmptyTip and
        // showListView check with instanceof before stopping it because a static image may be set
        // by then.
        AnimationDrawable animationDrawable = (AnimationDrawable) tipImageView.getDrawable();
        animationDrawable.start();
        tipTextView.setText("努力加载中...");
    }

    private void showEmptyTip() {
        layoutTip.setVisibility(View.VISIBLE); // 显示tip
        newsListView.setVisibility(View.GONE); // 隐藏ListView
        if (tipImageView.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) tipImageView.getDrawable();
            animationDrawable.stop(); // 停止动画

        }
        tipImageView.setImageResource(R.drawable.common_tip_null_content); // 设置空白图片
        tipTextView.setText("还没有内容哦"); // 设置tip文字
        layoutTip.setClickable(false); // 不可点击
    }

    private void showListView() {
        layoutTip.setVisibility(View.GONE); // 隐藏tip
        newsListView.setVisibility(View.VISIBLE); // 显示ListView
        if (tipImageView.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) tipImageView.getDrawable();
            animationDrawable.stop(); // 停止动画
        }
    }


}

package com.valvivo.read.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull to refresh (a header row, always list position 0) and load more (a footer
 * row, shown while enabled).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * How far the header must be pulled, in dp, before a release refreshes.
     */
    private static final int PULL_DISTANCE = 60;

    private TextView headerView;

    private TextView footerView;

    private XListViewListener listener;

    private boolean pullLoadEnable;

    private boolean refreshing;

    private boolean loadingMore;

    private float lastY = -1;

    private int threshold;

    private String refreshTime;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        threshold = (int) (PULL_DISTANCE * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        showHeaderText("下拉刷新");
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, threshold / 3, 0, threshold / 3);
        footerView.setText("查看更多");
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        showHeaderText("下拉刷新");
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
        showHeaderText("下拉刷新");
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText("查看更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            if (!refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
                setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
                showHeaderText(getHeaderHeight() > threshold ? "松开刷新" : "下拉刷新");
            }
            break;
        default:
            lastY = -1;
            if (!refreshing) {
                if (getHeaderHeight() > threshold && listener != null) {
                    refreshing = true;
                    setHeaderHeight(threshold);
                    showHeaderText("正在刷新...");
                    listener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loadingMore && listener != null) {
            loadingMore = true;
            footerView.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        headerView.getLayoutParams().height = Math.max(height, 0);
        headerView.requestLayout();
    }

    private void showHeaderText(String state) {
        headerView.setText(refreshTime == null ? state : state + "\n最后更新：" + refreshTime);
    }

    /**
     * Told when the header is pulled (refresh) and when the footer is reached (load more).
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}

/*
 * Adds pull-to-refresh and load-more to a list by adding two rows to it: a PullHeader that follows
 * every touch through onTouchEvent, and a footer TextView. A load starts when the footer is
 * clicked or when scrolling comes to rest with the last row in view. Both actions go to the one
 * XListViewListener set beforehand. loadingMore blocks a second load until stopLoadMore, and the
 * header keeps its own refreshing state until stopRefresh.
 */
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

    private PullHeader headerView;

    private TextView footerView;

    private XListViewListener listener;

    private boolean pullLoadEnable;

    private boolean loadingMore;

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
        headerView = new PullHeader(context);
        // Height 0 hides the header until a pull grows it, because PullHeader reads and sets this
        // height as the pull distance.
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        int threshold = headerView.threshold;
        // isSelectable false keeps the header from being selected or clicked as a row.
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        // Padding is a third of the pull threshold on each side: at density 2 the threshold is 60
        // * 2 = 120 px, so there are 40 px above and 40 px below.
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
        // The list listens to its own scrolling so it can start a load when it comes to rest at
        // the end.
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
        headerView.setRefreshTime(time);
    }

    public void stopRefresh() {
        headerView.stopRefresh();
    }

    public void stopLoadMore() {
        // Clears the guard in startLoadMore; the footer stays visible because pullLoadEnable is
        // not changed.
        loadingMore = false;
        footerView.setText("查看更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The header sees every touch, but its return value is ignored here, so the list still
        // scrolls under a pull. atTop only checks that position 0 is the first visible one. The
        // method reference is bound on each touch, so a listener set later applies from the next
        // event.
        headerView.onTouch(ev, getFirstVisiblePosition() == 0, listener == null ? null : listener::onRefresh);
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last position is the footer row even
        // while it is GONE. With 3 data rows the count is 5, and position 4 must be visible for a
        // load.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void startLoadMore() {
        // All three conditions must hold. A call while a load is running, while loading is
        // disabled, or before a listener is set does nothing, so repeated scroll stops and clicks
        // start only one load.
        if (pullLoadEnable && !loadingMore && listener != null) {
            loadingMore = true;
            footerView.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    /**
     * Told when the header is pulled (refresh) and when the footer is reached (load more).
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}

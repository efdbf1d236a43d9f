package com.valvivo.read.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A ScrollView with pull to refresh: initHeadLayout puts a header at the top of the content
 * layout, and pulling it down past a threshold tells the listener.
 */
public class XScrollView extends ScrollView {

    /**
     * How far the header must be pulled, in dp, before a release refreshes.
     */
    private static final int PULL_DISTANCE = 60;

    private TextView headerView;

    private OnScrollViewListener listener;

    private boolean refreshing;

    private float lastY = -1;

    private int threshold;

    private String refreshTime;

    public XScrollView(Context context) {
        super(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initHeadLayout(Context context, LinearLayout contentLayout) {
        threshold = (int) (PULL_DISTANCE * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        showHeaderText("下拉刷新");
        contentLayout.addView(headerView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnMyScrollViewListener(OnScrollViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
        showHeaderText("下拉刷新");
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        showHeaderText("下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerView == null) {
            return super.onTouchEvent(ev);
        }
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
            if (!refreshing && getScrollY() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
                setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
                showHeaderText(getHeaderHeight() > threshold ? "松开刷新" : "下拉刷新");
                return true;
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
     * Told when the header is pulled past the threshold and released.
     */
    public interface OnScrollViewListener {
        void onRefresh();
    }
}

package com.valvivo.read.widget.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The pull-to-refresh header of XListView and XScrollView: it grows while pulled down at the top,
 * and a release past the threshold refreshes.
 */
class PullHeader extends TextView {

    /**
     * How far the header must be pulled, in dp, before a release refreshes.
     */
    private static final int PULL_DISTANCE = 60;

    final int threshold;

    private boolean refreshing;

    private float lastY = -1;

    private String refreshTime;

    PullHeader(Context context) {
        super(context);
        threshold = (int) (PULL_DISTANCE * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        showText("下拉刷新");
    }

    void setRefreshTime(String time) {
        refreshTime = time;
        showText("下拉刷新");
    }

    void stopRefresh() {
        refreshing = false;
        setPulled(0);
        showText("下拉刷新");
    }

    /**
     * Follows a touch of the view that holds the header; true while the header is being pulled.
     *
     * @param atTop   whether that view shows its top
     * @param refresh what a release past the threshold runs; null when nobody listens
     */
    boolean onTouch(MotionEvent ev, boolean atTop, Runnable refresh) {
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
            if (!refreshing && atTop && (getPulled() > 0 || dy > 0)) {
                setPulled(getPulled() + (int) (dy / 2));
                showText(getPulled() > threshold ? "松开刷新" : "下拉刷新");
                return true;
            }
            break;
        default:
            lastY = -1;
            if (!refreshing) {
                if (getPulled() > threshold && refresh != null) {
                    refreshing = true;
                    setPulled(threshold);
                    showText("正在刷新...");
                    refresh.run();
                } else {
                    setPulled(0);
                }
            }
            break;
        }
        return false;
    }

    private int getPulled() {
        return getLayoutParams().height;
    }

    private void setPulled(int height) {
        getLayoutParams().height = Math.max(height, 0);
        requestLayout();
    }

    private void showText(String state) {
        setText(refreshTime == null ? state : state + "\n最后更新：" + refreshTime);
    }
}

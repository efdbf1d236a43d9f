package com.valvivo.read.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView with pull to refresh: initHeadLayout puts a header at the top of the content
 * layout, and pulling it down past a threshold tells the listener.
 */
public class XScrollView extends ScrollView {

    private PullHeader headerView;

    private OnScrollViewListener listener;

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
        headerView = new PullHeader(context);
        contentLayout.addView(headerView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnMyScrollViewListener(OnScrollViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        headerView.stopRefresh();
    }

    public void setRefreshTime(String time) {
        headerView.setRefreshTime(time);
    }

    /**
     * The content is measured with an upper bound instead of none, so that the lists and grids in
     * it lay out all their rows, not only the first.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        child.measure(getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight()
                        + lp.leftMargin + lp.rightMargin + widthUsed, lp.width),
                MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerView == null) {
            return super.onTouchEvent(ev);
        }
        if (headerView.onTouch(ev, getScrollY() == 0, listener == null ? null : listener::onRefresh)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Told when the header is pulled past the threshold and released.
     */
    public interface OnScrollViewListener {
        void onRefresh();
    }
}

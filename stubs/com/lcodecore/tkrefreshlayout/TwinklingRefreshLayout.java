/*
 * Stand-in for the twinklingrefreshlayout library's TwinklingRefreshLayout (not served by any
 * registry): a frame around one scrolling child. Pulling down when the child is at its top
 * refreshes; pulling up when it is at its end loads more, if enabled. Each stays busy until its
 * finish call.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final float PULL_DP = 60;

    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    public void startRefresh() {
        if (!refreshing && !loadingMore) {
            refreshing = true;
            listener.onRefresh(this);
        }
    }

    public void startLoadMore() {
        if (enableLoadmore && !refreshing && !loadingMore) {
            loadingMore = true;
            listener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
    }

    public void finishLoadmore() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection(event) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int direction = pullDirection(event);
            if (direction > 0) {
                startRefresh();
            } else if (direction < 0) {
                startLoadMore();
            }
        }
        return true;
    }

    /** 1 for a pull down at the child's top, -1 for a pull up at its end, else 0. */
    private int pullDirection(MotionEvent event) {
        float pull = (event.getY() - downY) / getResources().getDisplayMetrics().density;
        View child = getChildAt(0);
        if (pull > PULL_DP && (child == null || !child.canScrollVertically(-1))) {
            return 1;
        }
        if (pull < -PULL_DP && (child == null || !child.canScrollVertically(1))) {
            return -1;
        }
        return 0;
    }
}

/*
 * A ListView that turns two gestures into callbacks on one OnRefreshListener. A downward drag
 * longer than PULL_DISTANCE that starts and ends at the top fires onPullDownToRefresh, and
 * scrolling until the last row shows fires onPullUpToRefresh. A single refreshing flag guards
 * both, so only one refresh runs until the listener calls onRefreshComplete. Touch events still
 * reach ListView, so normal scrolling keeps working.
 */
package com.evtator.smartpark_as.installDevice.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evtator.smartpark_as.installDevice.library.internal.EmptyViewMethodAccessor;

/**
 * The app's pull-to-refresh list: pulling down at the top asks for a refresh, reaching the
 * last row asks for the next page; onRefreshComplete ends either.
 */
public class PullToRefreshListView extends ListView implements EmptyViewMethodAccessor {
    public interface OnRefreshListener {
        void onPullDownToRefresh(PullToRefreshListView view);

        void onPullUpToRefresh(PullToRefreshListView view);
    }

    /**
     * Measured in raw pixels, as compared with MotionEvent.getY(), not in dp.
     */
    private static final int PULL_DISTANCE = 120;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    /**
     * The Y of the ACTION_DOWN when the touch began at the top, or -1 when the gesture does not
     * count.
     */
    private float downY = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // first > 0 keeps a list that fits on one screen from firing a load-more. For
                // example, with 20 rows and 8 visible it fires once first reaches 12, since 12 + 8
                // >= 20.
                if (total > 0 && first + visible >= total && first > 0) {
                    startRefresh(false);
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    private void startRefresh(boolean down) {
        // Ignored while a refresh is running, so the repeated onScroll calls at the bottom produce
        // only one request.
        if (refreshing || refreshListener == null)
            return;
        refreshing = true;
        if (down) refreshListener.onPullDownToRefresh(this);
        else refreshListener.onPullUpToRefresh(this);
    }

    private boolean atTop() {
        // With no children the list counts as at the top; otherwise the first row must be fully in
        // view below the top padding.
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // The top is checked again on release, so a drag that scrolled away from the top
                // does not count. A press at y 100 released at 250 gives 150 > 120, which
                // refreshes.
                if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && atTop()) {
                    startRefresh(true);
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setEmptyViewInternal(View newEmptyView) {
        super.setEmptyView(newEmptyView);
    }
}

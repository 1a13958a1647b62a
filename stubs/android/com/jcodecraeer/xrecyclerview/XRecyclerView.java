// Stand-in for the XRecyclerView library's XRecyclerView: a RecyclerView with pull to refresh.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XRecyclerView extends RecyclerView {
    private boolean mPullRefreshEnabled = true;
    private boolean mRefreshing;
    private LoadingListener mLoadingListener;
    private float mStartY = -1;
    private final float mThreshold;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = 60 * getResources().getDisplayMetrics().density;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void refreshComplete() {
        mRefreshing = false;
    }

    /** A release after a downward drag of more than 60dp, measured from where the list reached its top, refreshes. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mStartY == -1 || canScrollVertically(-1)) {
                    mStartY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mStartY != -1 && y - mStartY > mThreshold && !canScrollVertically(-1)
                        && mPullRefreshEnabled && !mRefreshing && mLoadingListener != null) {
                    mRefreshing = true;
                    mLoadingListener.onRefresh();
                }
                mStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mStartY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface LoadingListener {
        void onRefresh();

        /**
         * Nothing in this stub calls onLoadMore, unlike XRecyclerView, which calls it when the
         * list is scrolled to its last items; this stub also shows no refresh header while
         * pulling.
         */
        void onLoadMore();
    }
}

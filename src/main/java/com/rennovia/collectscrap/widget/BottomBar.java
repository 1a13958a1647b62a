/*
 * Horizontal tab bar: addItem appends a BottomBarTab with equal width and a click that calls
 * setCurrentItem with that tab's index. setCurrentItem keeps mCurrentPosition and the tabs'
 * selected state in step and tells the listener what changed.
 */
package com.rennovia.collectscrap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏：横向排列的 BottomBarTab，点击或 setCurrentItem 切换选中项并通知监听器。
 */
public class BottomBar extends LinearLayout {
    private List<BottomBarTab> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    // 第一次 setCurrentItem 之前没有选中项
    private int mCurrentPosition = -1;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(BottomBarTab tab) {
        // The index is fixed at add time and equals the tab's place in mTabs.
        final int position = mTabs.size();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });
        mTabs.add(tab);
        // Width 0 with weight 1 splits the bar evenly, e.g. four tabs each get a quarter.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return this;
    }

    public void setCurrentItem(int position) {
        // Choosing the current tab again only reports onTabReselected; selection state stays as it
        // is.
        if (position == mCurrentPosition) {
            if (mListener != null) {
                mListener.onTabReselected(position);
            }
            return;
        }
        int prePosition = mCurrentPosition;
        mCurrentPosition = position;
        if (prePosition != -1) {
            mTabs.get(prePosition).setSelected(false);
        }
        // position must be a valid index into the tabs added so far.
        mTabs.get(position).setSelected(true);
        if (mListener != null) {
            // onTabSelected(new, old) comes first, then onTabUnselected(old); e.g. moving from 0
            // to 2 gives onTabSelected(2,0) then onTabUnselected(0). The first selection passes
            // prePosition -1 and sends no unselect.
            mListener.onTabSelected(position, prePosition);
            if (prePosition != -1) {
                mListener.onTabUnselected(prePosition);
            }
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}

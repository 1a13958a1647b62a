/*
 * Abstract ListView adapter base that answers getItem with null and getItemId with the row
 * position for every row, leaving getCount and getView to subclasses; $ casts a child lookup to
 * the caller's view type.
 */
package com.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类：子类自己保存数据，给出 getCount 和 getView
 */
public abstract class MYBaseAdapter extends BaseAdapter {

    public MYBaseAdapter(Context context) {
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected <T extends View> T $(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}

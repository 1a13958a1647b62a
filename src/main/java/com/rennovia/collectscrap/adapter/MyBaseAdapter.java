/*
 * Generic ListView adapter that inflates one layout for each new row, reuses recycled rows, and
 * hands each row's holder and data item to the subclass's convert method. Each holder keeps a
 * SparseArray of child views, so each id is looked up with findViewById only once per row.
 */
package com.rennovia.collectscrap.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    private int mResId;

    public MyBaseAdapter(Context context, int resId, List<T> datas) {
        mContext = context;
        mResId = resId;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas != null ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //1 优化布局对象
        if (convertView == null) {

            convertView = View.inflate(mContext, mResId, null);

            //为了优化findViewById 优化 使用ViewHolder
            ViewHolder holder = new ViewHolder(convertView);
            // This replaces the SparseArray tag set in the holder's constructor; from here the
            // row's tag is the holder, which keeps the array in its own field.
            convertView.setTag(holder);
        }

        // This runs for new and recycled rows alike, so convert must set every view state it
        // changes, or old values will show.
        convert((ViewHolder) convertView.getTag(), mDatas.get(position));

        return convertView;
    }

    protected abstract void convert(ViewHolder  holder, T item);

    public class ViewHolder{

        //集合来存放 View
        private SparseArray<View> mSparseArray;
        private View mConvertView;

        public ViewHolder(View convertView) {
            // On a freshly inflated row the tag is normally null, so a new array is created.
            mSparseArray = (SparseArray<View>) convertView.getTag();

            mConvertView = convertView;

            if (mSparseArray == null ){
                mSparseArray = new SparseArray<>();

                convertView.setTag( mSparseArray );

            }
        }


        public <T extends View>T getView(int resId){

            View  view = mSparseArray.get( resId );

            // On a miss, such as the first request for an id on this row, findViewById runs and
            // its result is cached, even if it is null.
            if ( view == null ){

                //集合里面没有 重新获取
                view = mConvertView.findViewById( resId );

                mSparseArray.put(resId, view);

                return (T) view;
            }

            return  (T) view;
        }



        public  ViewHolder setText(int resId, String text ){

                // The view behind resId must be a TextView, or this assignment throws
                // ClassCastException.
                TextView tv =  getView( resId );
                tv.setText( text );

            // Returning the holder lets calls be chained, as MessageAdapter does.
            return  this;
        }

        public  ViewHolder setOnClickListener(int resId, View.OnClickListener listener ){

            getView( resId ).setOnClickListener( listener );

            return  this;
        }


    }
}

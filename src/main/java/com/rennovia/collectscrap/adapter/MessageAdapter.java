/*
 * Binds MessageBean records into list rows through MyBaseAdapter's convert hook. It fills the
 * title, the content and a shortened creation time. Clicks on the status icon go to an optional
 * OnDeleteListener together with the message.
 */
package com.rennovia.collectscrap.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends MyBaseAdapter<MessageBean> {

    private OnDeleteListener onDeleteListener;


    public MessageAdapter(Context context, int resId, List<MessageBean> datas) {
        super(context, resId, datas);

    }

    @Override
    protected void convert(ViewHolder holder, final MessageBean item) {
        // substring(0, 16) keeps the first 16 characters, so a time like yyyy-MM-dd HH:mm:ss shows
        // as yyyy-MM-dd HH:mm; a shorter string throws StringIndexOutOfBoundsException.
        holder.setText(R.id.tvTitle, item.getMsgTitle())
                .setText(R.id.tvContent, item.getMsgContent())
                .setText(R.id.tvTime, item.getCreateTime().substring(0, 16));


        //设置点击事件
        ImageView tvStatus = holder.getView(R.id.tvStatus);
        // A fresh listener is set on every bind, so a recycled row reports the message it
        // currently shows.
        tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.OnDeleteListener(v, item);
                }
            }
        });


    }


    public interface OnDeleteListener {
        void OnDeleteListener(View v, MessageBean messageBean);
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

}

/*
 * Shows contact name, phone and address rows for a list of AddressBean records in a RecyclerView.
 * Rows are inflated in onCreateViewHolder and filled in onBindViewHolder. Clicks on a row or on
 * its delete icon are passed, with the row position and record, to whichever OnItemClickListener
 * or OnDeleteListener has been set. The adapter works on the very list passed to its constructor,
 * so removeItem changes the caller's list before refreshing the view.
 */
package com.rennovia.collectscrap.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.bean.AddressBean;

import java.util.List;

public class AdapterManagerAddress extends RecyclerView.Adapter {
    private List<AddressBean> items = null;
    private OnItemClickListener onItemClickListener;
    private AdapterClickListener<AddressBean> listener;
    private OnDeleteListener onDeleteListener;

    public AdapterManagerAddress(AdapterClickListener<AddressBean> listener, List<AddressBean> list) {
        items = list;
        this.listener = listener;
    }

    public void addItems(List<AddressBean> list, boolean clearFlag) {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while the
        // parent still supplies the layout parameters.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_info, parent, false));
    }

    public void setDefaultAddress(int position) {


        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The record and position are captured once per bind and the click handlers report these
        // values; they stay current because removeItem triggers a full rebind.
        final AddressBean addressBean = items.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.nameTv.setText(items.get(position).getContactsName());
        viewHolder.phoneTv.setText(items.get(position).getContactsTel());
        viewHolder.addressTv.setText(items.get(position).getAddressDesc());
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row click is dropped silently while no item listener is set.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(v, position, addressBean);
                }
            }
        });
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A delete click is likewise ignored until setOnDeleteListener has been called.
                if (onDeleteListener != null) {
                    onDeleteListener.OnDeleteListener(v, position, addressBean);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void removeItem(int position) {
        // Removing position 1 of three records shifts the last record to position 1, and
        // notifyDataSetChanged rebinds so its handlers then report 1.
        items.remove(position);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClickListener(View v, int position, AddressBean addressBean);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnDeleteListener {
        void OnDeleteListener(View v, int position, AddressBean addressBean);
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameTv;
        private TextView phoneTv;
        private TextView addressTv;
        private ImageView delete;
        private RelativeLayout item;

        public ViewHolder(View itemView) {
            super(itemView);
            // The layout's root view must be a RelativeLayout, otherwise this cast throws
            // ClassCastException.
            item = (RelativeLayout) itemView;
            nameTv = (TextView) itemView.findViewById(R.id.item_address_info_name_tv);
            addressTv = (TextView) itemView.findViewById(R.id.item_address_info_address_tv);
            phoneTv = (TextView) itemView.findViewById(R.id.item_address_info_phone_tv);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View v) {

        }


    }
}

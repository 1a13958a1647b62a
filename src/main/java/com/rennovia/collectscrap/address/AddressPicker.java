/*
 * Four-level address chooser built entirely in code. show opens a dialog with a title and a list,
 * then asks the listener for provinces; each tap appends the tapped name, empties the list and
 * asks the listener for the next level by tapped position, and the caller refills the list through
 * a xxxSuccess method. setOnAddressPickerListener must precede show, and the xxxSuccess methods
 * need show to have run, because the adapter is created there.
 */
package com.rennovia.collectscrap.address;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区、街道四级地址选择对话框。每进入一级就通知监听器取数据，
 * 数据通过 xxxSuccess 回填；选完街道后交回 "省市区街道"。
 */
public class AddressPicker {
    private Activity mActivity;
    private OnAddressPickerListener mListener;
    private Dialog mDialog;
    private TextView mTitle;
    /**
     * Backing list the ArrayAdapter reads directly; setItems refills it in place rather than
     * replacing it.
     */
    private ArrayList<String> mItems = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    // 0 省, 1 市, 2 区, 3 街道
    private int mLevel = 0;
    /**
     * Chosen names concatenated with no separator, e.g. taps on "A", "B", "C", "D" give "ABCD".
     */
    private String mAddress = "";

    public AddressPicker(Activity activity) {
        mActivity = activity;
    }

    public void setOnAddressPickerListener(OnAddressPickerListener listener) {
        mListener = listener;
    }

    public void show() {
        // 12dp in pixels; reused as padding and, times 30, as the 360dp list height.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        mTitle = new TextView(mActivity);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setPadding(padding, padding, padding, padding);
        mTitle.setText("请选择");
        layout.addView(mTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(mActivity);
        mAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, mItems);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemChosen(position);
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 30));

        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        mDialog.show();
        // The dialog window is widened to the full screen width once shown.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Called without a null check, so the listener must be set before show; this starts the
        // first level.
        mListener.onProvinceStart();
    }

    /**
     * position indexes the list as shown at the tap, so the listener can map it back to its own
     * data for that level.
     */
    private void onItemChosen(int position) {
        mAddress = mAddress + mItems.get(position);
        mTitle.setText(mAddress);
        // 下一级数据回来之前列表为空
        setItems(new ArrayList<String>());
        // mLevel only moves forward; there is no way back to an earlier level inside one dialog.
        if (mLevel == 0) {
            mLevel = 1;
            mListener.onCityStart(position);
        } else if (mLevel == 1) {
            mLevel = 2;
            mListener.onDistrictStart(position);
        } else if (mLevel == 2) {
            mLevel = 3;
            mListener.onStreetStart(position);
        } else {
            // At level 3 the dialog closes before onEnsure, which gets the street position and the
            // full address.
            mDialog.dismiss();
            mListener.onEnsure(position, mAddress);
        }
    }

    private void setItems(List<String> items) {
        // 复制一份，调用方会复用同一个列表对象
        mItems.clear();
        mItems.addAll(items);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The four xxxSuccess methods behave alike: each replaces the list shown, whatever level is
     * current.
     */
    public void provinceSuccess(List<String> list) {
        setItems(list);
    }

    public void citySuccess(List<String> list) {
        setItems(list);
    }

    public void districtSuccess(List<String> list) {
        setItems(list);
    }

    public void streetSuccess(List<String> list) {
        setItems(list);
    }
}

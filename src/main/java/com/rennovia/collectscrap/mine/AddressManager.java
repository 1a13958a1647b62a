/*
 * Lists the user's saved addresses and lets them delete one, add one, or pick one to hand back.
 * getAddressList refills the shared lists and notifies the adapter; it runs at setup, on
 * pull-to-refresh and on every onResume, so returning from AddAressActivity shows the new entry.
 * Tapping an item sets RESULT_OK with the bean under "data" and finishes, while a delete removes
 * the row locally only after the server confirms it.
 */
package com.rennovia.collectscrap.mine;

import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.obsessive.library.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.Constants;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.adapter.AdapterClickListener;
import com.rennovia.collectscrap.adapter.AdapterManagerAddress;
import com.rennovia.collectscrap.bean.AddressBean;
import com.rennovia.collectscrap.bean.HttpResult;
import com.rennovia.collectscrap.bean.HttpResult2;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AddressManager extends BaseActivity implements XRecyclerView.LoadingListener, AdapterClickListener<AddressBean>, View.OnClickListener,Constants {

  private XRecyclerView recyclerView;
  /**
   * Backing data for the adapter, refilled by getAddressList and shrunk by deleate.
   */
  private List<AddressBean> lists = new ArrayList<>();
  private AdapterManagerAddress adapter;
  private TextView right_tv;

  @Override
  protected int getContentViewId() {
    return R.layout.activity_address_manager;
  }

  @Override
  protected void initViewsAndEvents() {
    // 透明状态栏
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    initTitle(true, true, false, false,true, R.drawable.left_arrow,
          "常用地址", -1, "", "新增地址");

    recyclerView= (XRecyclerView) findViewById(R.id.activity_manager_address_recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter=new AdapterManagerAddress(this,lists);
    recyclerView.setAdapter(adapter);
    recyclerView.setPullRefreshEnabled(true);
    recyclerView.setLoadingListener(this);
    right_tv=(TextView) findViewById(R.id.right_tv);
    right_tv.setOnClickListener(this);
    adapter.setOnItemClickListener(new  AdapterManagerAddress.OnItemClickListener() {
      @Override
      public void onItemClickListener(View view, int position, AddressBean item) {

        Intent intent = new Intent();
        // The tapped AddressBean goes back under the "data" key with RESULT_OK, which requires the
        // bean to be Serializable or Parcelable.
        intent.putExtra("data",item);
        setResult(RESULT_OK,intent);
        finish();

      }
    });
    adapter.setOnDeleteListener(new AdapterManagerAddress.OnDeleteListener() {
      @Override
      public void OnDeleteListener(View view, int position, AddressBean item) {
        // Passes the row position along with the address id so the success handler knows which row
        // to drop.
        deleate(position,item.getAddressId());
      }

    });
    getAddressList();

  }
  private void deleate(final int position,String id) {
    // The template's "@@@" takes the user id and "###" the address id.
    StringRequest sr = new StringRequest(Request.Method.GET, DELETE_URL
          .replace("@@@",getLoginInfo().getUserId())
          .replace("###",id), new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {

            Log.e("WG", response.toString());
            HttpResult httpResult = mGson.fromJson(response, HttpResult.class);
            if (httpResult.isOk()) {
              // Removes by the position captured when delete was tapped, then redraws the whole
              // list.
              lists.remove(position);
              adapter.notifyDataSetChanged();
              hideDialog();
            } else {
              ToastUtils.toast(mContext, httpResult.getMessage());

            }

        } catch (Exception err) {
          err.printStackTrace();
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        Log.e("Jun", String.valueOf(volleyError.getMessage()));
        hideDialog();
        if(String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")){
          tip("请检查网络");
        }
      }
    }) {
    };
    request(sr);

  }
  private void getAddressList() {
    // The template gets the user id for "@@@" and the fixed values "1000" and "1" for "###" and
    // "%%%".
    StringRequest sr = new StringRequest(Request.Method.GET, USERADDRESS_URL
        .replace("@@@",getLoginInfo().getUserId())
        .replace("###","1000")
        .replace("%%%","1"),
          new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {

            Log.e("WG", response.toString());
            HttpResult2 httpResult = mGson.fromJson(response, HttpResult2.class);
            if (httpResult.isOk()) {
              // Clears before adding, so repeated loads from refresh and onResume replace the rows
              // rather than duplicate them.
              lists.clear();
              List<AddressBean> gsonList = mGson.fromJson(httpResult.getRes(), new TypeToken<List<AddressBean>>() {
              }.getType());
              lists.addAll(gsonList);
              adapter.notifyDataSetChanged();
              hideDialog();


            } else {
              ToastUtils.toast(mContext, httpResult.getMessage());

            }

        } catch (Exception err) {
          err.printStackTrace();
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        Log.e("Jun", String.valueOf(volleyError.getMessage()));
        hideDialog();
        // Only connect failures produce a tip; other errors are only logged.
        if(String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")){
          tip("请检查网络");
        }
      }
    }) {
    };
    request(sr);
  }

  /**
   * Required by AdapterClickListener; item taps go through the adapter's own listener set above,
   * so this stays empty.
   */
  @Override
  public void onClick(AddressBean item, View view, int i) {

  }

  /**
   * Nothing is paged in, so loading more does nothing.
   */
  @Override
  public void onLoadMore() {

  }

  @Override
  public void onRefresh() {
    getAddressList();
    // Stops the refresh indicator right after queuing the request, without waiting for the
    // response.
    recyclerView.refreshComplete();

  }

  @Override
  public void onClick(View v) {

    if ( v.getId() == R.id.right_tv) {
       readGo(AddAressActivity.class);

    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloads on every return to the screen, which is how an address saved in AddAressActivity
    // shows up here.
    getAddressList();
  }
}

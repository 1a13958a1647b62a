/*
 * Shows the user's message list and lets each entry be deleted. At start it posts the user id with
 * page 1 and size 500, replaces the list's contents with the parsed result and refreshes the
 * adapter. The adapter's delete callback sends a delete request by message id; on success, entries
 * with that id are removed from the same list. mDatas is shared by the adapter and both network
 * callbacks, so it is changed in place and never reassigned.
 */
package com.rennovia.collectscrap;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.obsessive.library.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.rennovia.collectscrap.adapter.MessageAdapter;
import com.rennovia.collectscrap.bean.HttpResult;
import com.rennovia.collectscrap.bean.HttpResult2;
import com.rennovia.collectscrap.bean.MessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity implements Constants {
    @Override
    protected int getContentViewId() {
        return R.layout.activity_message;
    }

    private ListView mListView;
    /**
     * The adapter is built on this same list object, so it only sees changes made in place
     * followed by notifyDataSetChanged.
     */
    private List<MessageBean> mDatas;
    private MessageAdapter mAdapter;

    @Override
    protected void initViewsAndEvents() {
        mDatas = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Header with a back arrow on the left and the title "消息中心"; the other slots are disabled.
        initTitle(true, true, false, false, false, R.drawable.left_arrow, "消息中心", -1, "", "");
        mListView = (ListView) findViewById(R.id.listView);

        mAdapter = new MessageAdapter(mContext,R.layout.item_message,mDatas);
        mListView.setAdapter(mAdapter);

        mAdapter.setOnDeleteListener(new MessageAdapter.OnDeleteListener() {
            @Override
            public void OnDeleteListener(View v, MessageBean messageBean) {
                // Deletion goes to the server first; the row leaves the list only after a
                // successful response.
                deleate(messageBean.getMsgId());
            }
        });

        queryMessageList();
    }

    private void deleate(final String msgId){
        // The message id replaces the @@@ placeholder and is sent as the mesId query parameter.
        String url = "http://203.0.113.1:8030/api/rpUserInfo/delUserMessageByMesId?mesId=@@@".replace("@@@",msgId);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("WG", response.toString());
                    HttpResult result = mGson.fromJson(response, HttpResult.class);
                    if (!result.isOk()) {
                        ToastUtils.toast(mContext, result.getMessage());
                    } else {
                        // Removes list entries whose id equals the deleted message's id, then
                        // refreshes the adapter.
                        for (int i= 0;i<mDatas.size();i++){
                            if (mDatas.get(i).getMsgId().equals(msgId)){
                                mDatas.remove(i);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        hideDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Jun", String.valueOf(volleyError.getMessage()));
                hideDialog();
                if (String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                    tip("请检查网络");
                }
            }
        }) {
        };
        request(request);
    }

    private void queryMessageList() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.1:8030/api/rpUserInfo/queryUserMessageById", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("Jun", response.toString());
                    hideDialog();
                    HttpResult2 result = mGson.fromJson(response, HttpResult2.class);
                    if (!result.isOk()) {
                        if (!result.getMessage().equals("非法请求")){
                            ToastUtils.toast(mContext, result.getMessage());
                        }
                    } else {
                        // Clearing before addAll means a fetch replaces the list instead of
                        // appending duplicates.
                        mDatas.clear();
                        // res is a JSON array; the TypeToken supplies the full generic list type,
                        // which Gson cannot get from a plain class literal.
                        List<MessageBean> list = mGson.fromJson(result.getRes(), new TypeToken<List<MessageBean>>() {
                        }.getType());
                        mDatas.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Jun", String.valueOf(volleyError.getMessage()));
                hideDialog();
                if (String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                    ToastUtils.toast(mContext, "请检查网络");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(getLoginInfo().getUserId()));
                params.put("pageNum", "1");
                // A single request fetches up to 500 messages on page 1; no further pages are
                // requested.
                params.put("pageSize", "500");
                for (Map.Entry<String, String> map : params.entrySet()) {
                    Log.e("Jun", "queryMessageLists=====" + map.getKey() + "=====>" + map.getValue());
                }
                return params;
            }
        };
        request(request);
    }
}

/*
 * Shows the goods of one recovery type as a grid and opens the issue screen for the tapped item.
 * The type id comes from the goodsType argument read in initView. Each onResume fetches that
 * type's goods, replaces the lists field with the parsed result and sets a fresh GTypeAdapter on
 * the grid. The item click listener reads lists at tap time, so taps index the same list the
 * newest adapter was built from.
 */
package com.rennovia.collectscrap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.obsessive.library.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.rennovia.collectscrap.BaseFragment;
import com.rennovia.collectscrap.Constants;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.adapter.GTypeAdapter;
import com.rennovia.collectscrap.bean.GoodTypeBean;
import com.rennovia.collectscrap.bean.HttpResult2;
import com.rennovia.collectscrap.issue.IssueActivity;
import com.rennovia.collectscrap.widget.CustomGridView;

import java.util.ArrayList;
import java.util.List;

public class TypeFragment extends BaseFragment implements Constants {
    private GTypeAdapter adapter;
    /**
     * Replaced by a new list object on each successful response rather than refilled.
     */
    private ArrayList<GoodTypeBean> lists=new ArrayList<GoodTypeBean>();
    private CustomGridView customGridView;

    /**
     * Type id used both to build the goods request URL and to configure the adapter.
     */
    private String goodsType="";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.activity_type, null);

        initView(view);

        return view;
    }

    private void initView(View view)
    {
        // The fragment must be created with an arguments bundle; with none, getArguments returns
        // null and this line throws.
        goodsType=getArguments().getString("goodsType");
        customGridView = (CustomGridView) view.findViewById(R.id.girdView);
        customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent=new Intent(getActivity(),IssueActivity.class);
                // Both values come from the item at the tapped grid position and travel as the
                // recoveryType and goodsId extras.
                intent.putExtra("recoveryType",lists.get(position).getRecoveryType());
                intent.putExtra("goodsId",lists.get(position).getGoodsId());
                startActivity(intent);
            }
        });

    }
    private void requestGoods(String typeId)
    {
        // typeId replaces the @@@ placeholder in RECOVERYGOODS, so type 3 requests that URL with 3
        // in place of @@@.
        StringRequest  stringRequest=new StringRequest(Request.Method.GET,RECOVERYGOODS.replace("@@@",typeId), new Response.Listener<String>()
        { //访问服务器成功回调
            @Override
            public void onResponse(String arg0)
            {
                try
                {
                    Log.e("WG",arg0.toString());
                    HttpResult2 result= mGson.fromJson(arg0, HttpResult2.class);

                    if(!result.isOk())
                    {
                        ToastUtils.toast(mContext,result.getMessage());
                    }
                    else
                    {
                        lists.clear();
                        // The TypeToken keeps GoodTypeBean as the element type at run time, which
                        // a plain List class literal would lose, so each item parses as
                        // GoodTypeBean.
                        lists=mGson.fromJson(result.getRes(), new TypeToken<List<GoodTypeBean>>(){}.getType());
                        adapter = new GTypeAdapter(getActivity(), lists,goodsType);
                        customGridView.setAdapter(adapter);

                        hideDialog();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }}, new Response.ErrorListener()
        { //访问服务器失败回调
            @Override
            public void onErrorResponse(VolleyError arg0)
            {
                Log.e("NetError",String.valueOf(arg0.getMessage()));
                hideDialog();
                // Only a connect failure shows the network tip; other errors are just logged, and
                // the dialog is hidden either way.
                if (String.valueOf(arg0.getMessage()).contains("java.net.ConnectException: failed to connect to"))
                    tip("请检查网络");
            }
        }){};
        request(stringRequest);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView, so returning from the
        // issue screen refetches the grid.
        requestGoods(goodsType);
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.activity_type;
    }

    @Override
    protected void initViewsAndEvents()
    {

    }
}

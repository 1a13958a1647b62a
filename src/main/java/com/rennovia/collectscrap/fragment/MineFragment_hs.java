/*
 * Shows the signed-in user's profile page: a name line, a user-type line and a round head image
 * filled from a server lookup, plus four rows that open the about, help, settings and
 * profile-editing screens. onCreateView inflates the layout and initView binds the views and rows.
 * onActivityCreated then starts getUserInfo, but only when a login UID is stored. The response is
 * parsed into the bean field, which fills the header views and is later handed to the profile
 * editor when that row is tapped.
 */
package com.rennovia.collectscrap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.obsessive.library.utils.ToastUtils;
import com.rennovia.collectscrap.BaseFragment;
import com.rennovia.collectscrap.Constants;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.ShareprefenceUtil;
import com.rennovia.collectscrap.bean.HttpResult;
import com.rennovia.collectscrap.bean.UserInfoBean;
import com.rennovia.collectscrap.mine.AboutActivity;
import com.rennovia.collectscrap.mine.HelpActivity;
import com.rennovia.collectscrap.mine.SettingActivity;
import com.rennovia.collectscrap.mine.UserInfoActivity;
import com.rennovia.collectscrap.view.CircleImageView;

public class MineFragment_hs extends BaseFragment implements View.OnClickListener , Constants
{
    private RelativeLayout rl_about,rl_help,rl_set,rl_modify_info;
    private TextView tv_mine_fragment_name,ms_4,tv_balances;
    private CircleImageView head_img;
    /**
     * Profile returned by the server; its mobile, type description and head image URL fill the
     * header views.
     */
    private UserInfoBean bean;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view= inflater.inflate(R.layout.fragment_mine_hs, null);

        initView(view);
        return view;
    }

    /**
     * Every row registers this fragment as its listener, so onClick decides by view id; the text
     * and image views are kept for the profile response to fill.
     */
    private void initView(View view)
    {
        rl_help= (RelativeLayout) view.findViewById(R.id.rl_help);
        rl_help.setOnClickListener(this);
        rl_about= (RelativeLayout) view.findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);
        rl_set= (RelativeLayout) view.findViewById(R.id.rl_set);
        rl_set.setOnClickListener(this);
        rl_modify_info= (RelativeLayout) view.findViewById(R.id.rl_modify_info);
        rl_modify_info.setOnClickListener(this);


        tv_mine_fragment_name=(TextView)view.findViewById(R.id.tv_mine_fragment_name);
        ms_4=(TextView)view.findViewById(R.id.ms_4);
        tv_balances=(TextView)view.findViewById(R.id.tv_balances);
        head_img=(CircleImageView)view.findViewById(R.id.head_img);
    }


    @Override
    protected int getContentViewId()
    {
        return R.layout.fragment_mine_hs;
    }

    @Override
    protected void initViewsAndEvents()
    {

    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.rl_about://关于
                readGo(AboutActivity.class);
                break;
            case R.id.rl_help://帮助
                readGo(HelpActivity.class);
                break;
            case R.id.rl_modify_info://修改个人信息
                Intent intent = new Intent();
                intent.setClass(getActivity(),UserInfoActivity.class);
                // Passes whatever bean holds at tap time, so a tap before the profile response
                // arrives sends a null extra.
                intent.putExtra("data",bean);
                startActivity(intent);
                break;
            case R.id.rl_set://设置
                readGo(SettingActivity.class);
                break;
        }
    }
    //查询用户信息
    private void getUserInfo()
    {
        // The stored login UID replaces the @@@ placeholder in USERINFO_URL, so a UID of 1024
        // yields that URL with 1024 in place of @@@.
        StringRequest stringRequest=new StringRequest(Request.Method.GET,USERINFO_URL.replace("@@@",ShareprefenceUtil.getLoginUID(getActivity())), new Response.Listener<String>()
        {
            //访问服务器成功回调
            @Override
            public void onResponse(String arg0)
            {
                try
                {
                    Log.e("WG", arg0.toString());
                    // The reply is read in two steps: first an outer HttpResult with an ok flag
                    // and a message, then its res payload parsed again as UserInfoBean. Any parse
                    // or view exception lands in the catch below and is only printed.
                    HttpResult result = mGson.fromJson(arg0,HttpResult.class);

                    if (!result.isOk())
                    {
                        ToastUtils.toast(mContext, result.getMessage());
                    } else
                    {
                        bean=mGson.fromJson(result.getRes(),UserInfoBean.class);
                        tv_mine_fragment_name.setText(bean.getMobile());
                        ms_4.setText(bean.getUserTypeDesc());
                        Glide.with(getActivity()).load(bean.getHeadimg()).asBitmap().placeholder(R.drawable.touxiang_hs).into(head_img);
                        // The dialog is hidden here only on the ok path; a non-ok reply shows the
                        // message toast instead.
                        hideDialog();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        { //访问服务器失败回调
            @Override
            public void onErrorResponse(VolleyError arg0)
            {
                // String.valueOf turns a null message into the text null, so the contains check
                // below cannot throw; only a connect failure gets the network tip, and other
                // errors are just logged.
                Log.e("NetError", String.valueOf(arg0.getMessage()));
                hideDialog();
                if (String.valueOf(arg0.getMessage()).contains("java.net.ConnectException: failed to connect to"))
                    tip("请检查网络");
            }
        })
        {
        };

        request(stringRequest);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views that getUserInfo fills are already bound; no
        // request is made when the stored UID is empty.
        if (!ShareprefenceUtil.getLoginUID(getActivity()).equals(""))
        {
            getUserInfo();
        }
    }
}

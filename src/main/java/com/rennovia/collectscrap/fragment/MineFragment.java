/*
 * Shows the user's profile page: six rows that open the wallet, share, help, about, settings and
 * profile-edit screens, plus name, user type, balance and avatar filled from a user-info request.
 * getUserInfo runs from onActivityCreated when a login UID is stored and again on every onResume.
 * Its success callback keeps the parsed UserInfoBean in bean, which the profile-edit row passes on
 * to UserInfoActivity.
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
import com.rennovia.collectscrap.mine.MyWalletActivity;
import com.rennovia.collectscrap.mine.SettingActivity;
import com.rennovia.collectscrap.mine.ShareActivity;
import com.rennovia.collectscrap.mine.UserInfoActivity;
import com.rennovia.collectscrap.view.CircleImageView;

import java.text.DecimalFormat;

public class MineFragment extends BaseFragment implements View.OnClickListener, Constants {

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mine, null);
        initView(view);
        return view;
    }

    private RelativeLayout rl_wallet, rl_share, rl_help, rl_about, rl_set, rl_modify_info;
    private CircleImageView head_img;

    private void initView(View view) {
        rl_wallet = view.findViewById(R.id.rl_wallet);
        rl_wallet.setOnClickListener(this);
        rl_share = view.findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);
        rl_help = view.findViewById(R.id.rl_help);
        rl_help.setOnClickListener(this);
        rl_about = view.findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);
        rl_set = view.findViewById(R.id.rl_set);
        rl_set.setOnClickListener(this);
        rl_modify_info = view.findViewById(R.id.rl_modify_info);
        rl_modify_info.setOnClickListener(this);
        tv_mine_fragment_name = view.findViewById(R.id.tv_mine_fragment_name);
        // In this layout ms_4 is a TextView showing the user type text, unlike the image buttons
        // of the same name in HomeFragment.
        ms_4 = view.findViewById(R.id.ms_4);
        head_img = view.findViewById(R.id.head_img);
        tv_balances = view.findViewById(R.id.tv_balances);
    }

    private TextView tv_mine_fragment_name, ms_4, tv_balances;

    /**
     * Refetches on each resume so name, type, balance and avatar are refreshed whenever the
     * fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_about:
                readGo(AboutActivity.class);
                break;
            case R.id.rl_help:
                readGo(HelpActivity.class);
                break;
            // Puts bean under the "data" extra; bean is null until a getUserInfo response
            // succeeds, and afterwards it is the object from the latest success.
            case R.id.rl_modify_info:
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserInfoActivity.class);
                intent.putExtra("data", bean);
                startActivity(intent);
                break;
            case R.id.rl_set:
                readGo(SettingActivity.class);
                break;
            case R.id.rl_share:
                readGo(ShareActivity.class);
                break;
            case R.id.rl_wallet:
                readGo(MyWalletActivity.class);
                break;
        }
    }

    private UserInfoBean bean;

    /**
     * Builds the URL by replacing the "@@@" placeholder in USERINFO_URL with the stored login UID,
     * then parses the body with Gson into HttpResult; on success its res payload becomes a
     * UserInfoBean that fills the text views and avatar.
     */
    private void getUserInfo() {

        StringRequest request = new StringRequest(Request.Method.GET, USERINFO_URL.replace("@@@", ShareprefenceUtil.getLoginUID(getActivity())), new Response.Listener<String>() {
            @Override public void onResponse(String string) {

                try {
                    Log.e("WG",string.toString());
                    HttpResult response = mGson.fromJson(string, HttpResult.class);

                    if (!response.isOk()) {
                        ToastUtils.toast(mContext, response.getMessage());
                    } else {
                         bean = mGson.fromJson(response.getRes(), UserInfoBean.class);
                        tv_mine_fragment_name.setText(bean.getMobile());
                        ms_4.setText(bean.getUserTypeDesc());
                        DecimalFormat format=new DecimalFormat("0.00");

                        // The award balance arrives as a string counted in hundredths: it is
                        // parsed to a double, divided by 100 and printed with two decimals, so
                        // "12345" shows 123.45 and "5" shows 0.05.
                        tv_balances.setText(format.format(Double.parseDouble(bean.getAwardBalance())/100)+"");
                        // Glide shows the touxiang drawable as a placeholder until the avatar URL
                        // loads.
                        Glide.with(getActivity()).load(bean.getHeadimg()).asBitmap().placeholder(R.drawable.touxiang).into(head_img);
                        hideDialog();
                    }

                } catch (Exception e) {
                    // Parse errors, including an unparseable balance, are printed and dropped;
                    // views set before the failure keep their new text.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {

                Log.e("Jun",String.valueOf(error.getMessage()));

                hideDialog();
                // String.valueOf turns a null message into the text "null", so this check cannot
                // throw; only that connect-failure text shows the network tip.
                if(String.valueOf(error.getMessage()).contains("java.net.ConnectException: failed to connect to")){
                    tip("请检查网络");
                }
            }
        }){


        };

        request(request);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests only when getLoginUID gives a non-empty value; onResume calls getUserInfo
        // without this check, so on first display both paths can fire.
        if (!ShareprefenceUtil.getLoginUID(getActivity()).equals("")) {


            getUserInfo();

        }
    }
}

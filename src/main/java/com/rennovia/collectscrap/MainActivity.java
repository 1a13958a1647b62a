/*
 * Runs the app's main screen: a five-tab bottom bar whose tabs swap fragments inside one
 * container, while the middle tab opens the issue screen for a result instead. At start it sends
 * three requests: user info, which is saved as login data; the unread message count, shown as a
 * badge on the right header icon; and the lottery count, which pops a dialog leading to the
 * lottery page when it is not "0". mPosition remembers the last fragment tab so onResume and
 * onActivityResult can select it again, and a one-shot preference flag can force the order tab.
 * The public static field exposes the live instance until it is destroyed.
 */
package com.rennovia.collectscrap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.obsessive.library.utils.ToastUtils;
import com.rennovia.collectscrap.bean.HttpResult;
import com.rennovia.collectscrap.bean.LoginBean;
import com.rennovia.collectscrap.bean.NumBean;
import com.rennovia.collectscrap.bean.UserInfoBean;
import com.rennovia.collectscrap.bean.WithDrawBean;
import com.rennovia.collectscrap.fragment.HomeFragment;
import com.rennovia.collectscrap.fragment.LotteryFragment;
import com.rennovia.collectscrap.fragment.MineFragment;
import com.rennovia.collectscrap.fragment.OrderFragment;
import com.rennovia.collectscrap.issue.IssueActivity;
import com.rennovia.collectscrap.mine.HelpActivity;
import com.rennovia.collectscrap.view.BadgeView;
import com.rennovia.collectscrap.widget.BottomBar;
import com.rennovia.collectscrap.widget.BottomBarTab;
import com.luoshihai.xxdialog.DialogViewHolder;
import com.luoshihai.xxdialog.XXDialog;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements Constants, View.OnClickListener {
    private FragmentManager mFragmentManager;
    private BottomBar mBottomBar;
    private Fragment mHomeFragment;
    private Fragment mOrderFragment;
    private Fragment mMineFragment, mLotteryFragment;
    /**
     * Tags used both when adding fragments and when finding them again through findFragmentByTag.
     * A is home (0), B is orders (1), C is mine (4) and D is lottery (3).
     */
    private String FRAGMENTA = "A", FRAGMENTB = "B", FRAGMENTC = "C", FRAGMENTD = "D";
    /**
     * Index of the last fragment tab shown. showFragment never stores 2 here, because the middle
     * tab does not switch fragments.
     */
    private int  mPosition = 0;
    private UserInfoBean bean;

    /**
     * Assigned in initViewsAndEvents. onDestroy clears it only if it still points at this
     * activity, so destroying an older instance does not wipe a newer one.
     */
    public static MainActivity instances;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViewsAndEvents() {
        // Translucent status bar is applied only on API 19 and up, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // queryMessageNum, called inside initViews, attaches its badge to right_iv, which is
        // assigned below. Volley delivers responses later on the main thread, after this method
        // has returned, so the field is set by then.
        initViews();
        getUserInfo();

        instances = this;
        left_iv = (ImageView) findViewById(R.id.left_iv);
        right_iv = (ImageView) findViewById(R.id.right_iv);
        right_iv.setOnClickListener(this);
        left_iv.setOnClickListener(this);
    }

    private void initViews() {
        mFragmentManager = getSupportFragmentManager();
        mBottomBar = (BottomBar) findViewById(R.id.bottomBar);

        // Insertion order defines the tab indexes that showFragment branches on: 0 home, 1 orders,
        // 2 the unlabelled middle button, 3 lottery, 4 mine.
        mBottomBar
                .addItem(new BottomBarTab(this, "首页", R.drawable.home, R.drawable.home_1))
                .addItem(new BottomBarTab(this, "订单", R.drawable.dingdan, R.drawable.dingdan_1))
                .addItem(new BottomBarTab(this, "", R.drawable.home, R.drawable.home))
                .addItem(new BottomBarTab(this, "抽奖", R.drawable.choujiang, R.drawable.choujiang_1))
                .addItem(new BottomBarTab(this,"我的", R.drawable.wode, R.drawable.wode_1));
        // The listener is attached only after this, so the first fragment is shown by the direct
        // call to showFragment(0) rather than by a callback.
        mBottomBar.setCurrentItem(0);
        showFragment(0);
        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                showFragment(position);
                // Each time the home tab is selected, the lottery count is fetched again and the
                // dialog may reappear.
                if (position == 0){
                    getCJ();
                }
            }
            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });

        queryMessageNum();
        getCJ();
    }

    /**
     * Each fragment is created and added with its tag on the first visit only; later visits just
     * show it, so fragment state survives tab switches.
     */
    private void showFragment(int position) {
        // 中间的发布按钮打开发布页，不切换 Fragment
        if (position == 2){
            // Request code 200 is matched in onActivityResult. mPosition is left unchanged here.
            startActivityForResult(new Intent(this, IssueActivity.class),200);
        }else {
            mPosition = position;
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // Hiding runs in its own transaction, committed before this one, so every other
            // fragment is hidden when the chosen one is added or shown.
            hideAllFragment();
            if (position == 0) {
                if (mHomeFragment == null) {
                    mHomeFragment = new HomeFragment();
                    ft.add(R.id.fl_tab_container, mHomeFragment, FRAGMENTA);
                } else {
                    ft.show(mHomeFragment);
                }
            } else if (position == 1) {
                if (mOrderFragment == null) {
                    mOrderFragment = new OrderFragment();
                    ft.add(R.id.fl_tab_container, mOrderFragment, FRAGMENTB);
                } else {
                    ft.show(mOrderFragment);
                }
            } else if (position == 4) {
                if (mMineFragment == null) {
                    mMineFragment = new MineFragment();
                    ft.add(R.id.fl_tab_container, mMineFragment, FRAGMENTC);
                } else {
                    ft.show(mMineFragment);
                }
            } else if (position == 3) {
                if (mLotteryFragment == null) {
                    mLotteryFragment = new LotteryFragment();
                    ft.add(R.id.fl_tab_container, mLotteryFragment, FRAGMENTD);
                } else {
                    ft.show(mLotteryFragment);
                }
            }
            ft.commit();
        }
    }

    /**
     * Looks fragments up by tag first, so that ones the FragmentManager restored after recreation
     * (fields still null) are hidden too rather than overlapping.
     */
    private void hideAllFragment() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        getAllFragmentByTag();
        if (mHomeFragment != null) {
            ft.hide(mHomeFragment);
        }
        if (mOrderFragment != null) {
            ft.hide(mOrderFragment);
        }
        if (mMineFragment != null) {
            ft.hide(mMineFragment);
        }
        if (mLotteryFragment != null) {
            ft.hide(mLotteryFragment);
        }
        ft.commit();
    }

    /**
     * Fills only the fields that are still null. findFragmentByTag returns null when no fragment
     * has that tag, so a field stays null until its tab is first shown.
     */
    private void getAllFragmentByTag() {
        if (mHomeFragment == null) {
            mHomeFragment = mFragmentManager.findFragmentByTag(FRAGMENTA);
        }
        if (mOrderFragment == null) {
            mOrderFragment = mFragmentManager.findFragmentByTag(FRAGMENTB);
        }
        if (mMineFragment == null) {
            mMineFragment = mFragmentManager.findFragmentByTag(FRAGMENTC);
        }
        if (mLotteryFragment == null) {
            mLotteryFragment = mFragmentManager.findFragmentByTag(FRAGMENTD);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always caught and super is not called, so the activity closes only when the user
        // confirms in the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定退出吗？");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On API 21 and up, finishAndRemoveTask also removes the task from recents;
                    // older versions just finish.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                }
            });
            builder.show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isShow = false;
    @Override
    protected void onResume() {
        super.onResume();
        // Reads the preference flag once: "1" switches to the order tab, and the flag is reset to
        // an empty string so it does not apply on later resumes.
        if (ShareprefenceUtil.getCnb(this).equals("1")){
            mPosition = 1;
            ShareprefenceUtil.setCnb(this,"");
        }
        // Selects the remembered tab again on every resume, including after returning from other
        // screens.
        mBottomBar.setCurrentItem(mPosition);
        // On any non-home tab the lottery count is fetched again on each resume. The home tab
        // fetches it when selected instead.
        if (mPosition != 0){
            getCJ();
        }
    }

    private void getUserInfo() {
        // The stored login user id replaces the @@@ placeholder in the query string.
        String url = "http://203.0.113.1:8030/api/rpUserInfo/queryUserInfoById?userId=@@@".replace("@@@",ShareprefenceUtil.getLoginUID(this));
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("WG", response.toString());
                    // The response is an envelope: isOk gates success, and res holds the payload
                    // JSON, which is parsed a second time into the target bean.
                    HttpResult result = mGson.fromJson(response, HttpResult.class);
                    if (!result.isOk()) {
                        ToastUtils.toast(mContext, result.getMessage());
                    } else {
                        bean = mGson.fromJson(result.getRes(), UserInfoBean.class);
                        // The server's mobile and user type are combined with the locally stored
                        // user id and saved, so that later getLoginInfo calls see the current
                        // values.
                        LoginBean loginBean = new LoginBean();
                        loginBean.setMobile(bean.getMobile());
                        loginBean.setUserId(ShareprefenceUtil.getLoginUID(MainActivity.this));
                        loginBean.setUserType(bean.getUserType());
                        saveLoginInfo(loginBean);

                        hideDialog();
                    }
                } catch (Exception e) {
                    // Any parse or null failure in the callback is only printed; no message
                    // reaches the user.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Jun", String.valueOf(volleyError.getMessage()));
                hideDialog();
                // String.valueOf turns a null message into "null", so contains never throws. The
                // network hint appears only for connection failures.
                if (String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                    tip("请检查网络");
                }
            }
        }) {
        };
        request(request);
    }

    private void getCJ() {
        String url = "http://203.0.113.1:8030/api/rpUserInfo/redirectDraw?userId=@@@".replace("@@@",ShareprefenceUtil.getLoginUID(this));
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("WG", response.toString());
                    HttpResult result = mGson.fromJson(response, HttpResult.class);
                    if (!result.isOk()) {
                        ToastUtils.toast(mContext, result.getMessage());
                    } else {
                        // Declared final because the anonymous dialog and click listeners read it
                        // after this method returns.
                        final WithDrawBean bean = mGson.fromJson(result.getRes(), WithDrawBean.class);
                        // 还有抽奖次数时弹出抽奖提示框
                        if (!bean.getPrizeCnt().equals("0")){
                            new XXDialog(MainActivity.this, R.layout.dialog_cj) {
                                @Override
                                public void convert(DialogViewHolder holder) {
                                    TextView btn_start = (TextView) holder.getView(R.id.btn_start);
                                    TextView tv = (TextView) holder.getView(R.id.tv);
                                    ImageView close = (ImageView) holder.getView(R.id.close);

                                    close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismiss();
                                        }
                                    });

                                    tv.setText("您当前有"+bean.getPrizeCnt()+"次抽奖机会");

                                    btn_start.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setClass(MainActivity.this,LotteryActivity.class);
                                            // The draw URL from the response is passed on under
                                            // the "url" extra for the lottery page to load.
                                            intent.putExtra("url",bean.getDrawUrl());
                                            MainActivity.this.startActivity(intent);
                                            dismiss();
                                        }
                                    });
                                }
                            }.fullWidth().fromBottomToMiddle().showDialog();
                            isShow = true;
                        }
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_iv:
                readGo(MessageActivity.class);
                break;
            case R.id.left_iv:
                readGo(HelpActivity.class);
                break;
        }
    }

    private void queryMessageNum() {
        // A POST with form fields; Volley sends the map returned by getParams below as the body.
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.1:8030/api/rpUserInfo/queryUserMessageByMesId", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("Jun", response.toString());
                    hideDialog();
                    HttpResult result = mGson.fromJson(response, HttpResult.class);
                    if (!result.isOk()) {
                        // A failure whose message is "非法请求" is silenced; any other server message
                        // is toasted.
                        if (!result.getMessage().equals("非法请求")){
                            ToastUtils.toast(mContext, result.getMessage());
                        }
                    } else {
                        // 在消息图标上显示未读数
                        NumBean bean = mGson.fromJson(result.getRes(), NumBean.class);
                        // The unread count arrives as a string, e.g. "5" becomes a badge of 5. A
                        // non-numeric value throws NumberFormatException, which the catch below
                        // prints.
                        BadgeView badgeView = new BadgeView(MainActivity.this);
                        badgeView.setTargetView(right_iv);
                        badgeView.setBadgeCount(Integer.parseInt(bean.getUnreadCnt()));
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
                // The user id comes from the saved login info, not from the preference that
                // getUserInfo reads.
                params.put("userId", String.valueOf(getLoginInfo().getUserId()));
                for (Map.Entry<String, String> map : params.entrySet()) {
                    Log.e("Jun", "queryMessageLists=====" + map.getKey() + "=====>" + map.getValue());
                }
                return params;
            }
        };
        request(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the code used when the middle tab opens the issue screen. Only a non-null result
        // intent switches to the orders tab.
        if (requestCode == 200){
            if (data != null){
                mPosition = 1;
                mBottomBar.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instances == this) {
            instances = null;
        }
    }
}

/*
 * Main screen reached after login. A three-tab BottomBar drives showFragment, which creates each
 * tab's fragment on first selection and afterwards only hides and shows the existing instances
 * inside fl_tab_container. Each fragment is tagged so it can be found again. During
 * initViewsAndEvents two Volley requests are sent. One loads the user's profile and saves mobile,
 * userId and userType as the login record. The other asks for the unread message count and draws
 * it as a badge on the right title icon. The back key asks for confirmation before closing, and
 * the static instances field points at the live activity until it is destroyed.
 */
package com.rennovia.collectscrap;

import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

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
import com.rennovia.collectscrap.fragment.MineFragment_hs;
import com.rennovia.collectscrap.fragment.OrderFragment_hs;
import com.rennovia.collectscrap.fragment.TaskFragment;
import com.rennovia.collectscrap.mine.HelpActivity;
import com.rennovia.collectscrap.view.BadgeView;
import com.rennovia.collectscrap.widget.BottomBar;
import com.rennovia.collectscrap.widget.BottomBarTab;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends BaseActivity implements Constants, View.OnClickListener {

    private BottomBar mBottomBar;
    private FragmentManager mFragmentManager;
    private Fragment mTaskFragment;
    private Fragment mOrderFragment;
    private Fragment mMineFragment;
    /**
     * Tags the three fragments are added under; getAllFragmentByTag uses them to find fragments
     * the manager already holds.
     */
    private String FRAGMENTA = "A";
    private String FRAGMENTB = "B";
    private String FRAGMENTC = "C";
    /**
     * Set in initViewsAndEvents and cleared in onDestroy, but only while it still refers to this
     * instance.
     */
    public static HomeActivity instances;
    private UserInfoBean bean;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViewsAndEvents() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices skip it.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
        getUserInfo();
        instances = this;
        left_iv = (ImageView) findViewById(R.id.left_iv);
        right_iv = (ImageView) findViewById(R.id.right_iv);
        right_iv.setOnClickListener(this);
        left_iv.setOnClickListener(this);
        // Sent right after getUserInfo without waiting for its reply; its userId comes from
        // whatever login record is stored when the request goes out.
        queryMessageNum();
    }
    private void initViews() {
        mFragmentManager = getSupportFragmentManager();
        mBottomBar = (BottomBar) findViewById(R.id.bottomBar);
        mBottomBar
                .addItem(new BottomBarTab(this, "任务大厅", R.drawable.renwu, R.drawable.renwu_s))
                .addItem(new BottomBarTab(this, "订单", R.drawable.dingdan, R.drawable.dingdan_1))
                .addItem(new BottomBarTab(this, "我的", R.drawable.wode, R.drawable.wode_1));

        // Tab 0 is shown directly here, before the tab listener is attached.
        mBottomBar.setCurrentItem(0);
        showFragment(0);
        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                showFragment(position);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });
    }

    private void showFragment(int position) {

        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // hideAllFragment commits its own transaction that hides every known fragment first. On
        // the way, it fills null fields from fragments the manager already holds, for example
        // after the activity is recreated. That lets the checks below show an existing fragment
        // instead of adding a second one under the same tag.
        hideAllFragment();
        if (position == 0) {
            if (mTaskFragment == null) {
                mTaskFragment = new TaskFragment();
                // The first selection of a tab creates and adds its fragment; later selections
                // only show it, so the fragment keeps its views and state across tab switches.
                ft.add(R.id.fl_tab_container, mTaskFragment, FRAGMENTA);
            } else {
                ft.show(mTaskFragment);
            }
        } else if (position == 1) {
            if (mOrderFragment == null) {
                mOrderFragment = new OrderFragment_hs();
                ft.add(R.id.fl_tab_container, mOrderFragment, FRAGMENTB);
            } else {
                ft.show(mOrderFragment);
            }
        } else if (position == 2) {
            if (mMineFragment == null) {
                mMineFragment = new MineFragment_hs();
                ft.add(R.id.fl_tab_container, mMineFragment, FRAGMENTC);
            } else {
                ft.show(mMineFragment);
            }
        }

        // Both this commit and the hide commit are scheduled rather than run at once, and they run
        // in the order they were committed, so hiding happens before showing.
        ft.commit();
    }

    private void hideAllFragment() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        getAllFragmentByTag();
        if (mTaskFragment != null) {
            ft.hide(mTaskFragment);
        }
        if (mOrderFragment != null) {
            ft.hide(mOrderFragment);
        }
        if (mMineFragment != null) {
            ft.hide(mMineFragment);
        }
        ft.commit();
    }

    private void getAllFragmentByTag() {
        if (mTaskFragment == null) {
            // findFragmentByTag gives null when nothing was added under that tag, leaving the
            // field null for showFragment to create.
            mTaskFragment = mFragmentManager.findFragmentByTag(FRAGMENTA);
        }
        if (mOrderFragment == null) {
            mOrderFragment = mFragmentManager.findFragmentByTag(FRAGMENTB);
        }
        if (mMineFragment == null) {
            mMineFragment = mFragmentManager.findFragmentByTag(FRAGMENTC);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("提示");
            dialog.setMessage("确定退出吗？");
            dialog.setNegativeButton("取消", null);
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // finishAndRemoveTask, available from API 21, also removes the task from
                        // the recents list; older versions only finish.
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                }
            });
            dialog.show();

            // Returning without calling super stops the default back handling from starting, so
            // the activity closes only through the dialog's confirm button.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When ShareprefenceUtil.getBL gives "1", the bar moves to the second tab and the flag is
        // cleared, so the switch happens only once.
        if(ShareprefenceUtil.getBL(this).equals("1")){
            mBottomBar.setCurrentItem(1);
            ShareprefenceUtil.setBL(this,"");
        }
    }

    private void getUserInfo() {
        // The @@@ placeholder of USERINFO_URL is replaced with the stored login uid.
        String url = USERINFO_URL.replace("@@@", ShareprefenceUtil.getLoginUID(HomeActivity.this));
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("WG", response.toString());
                            HttpResult result = mGson.fromJson(response, HttpResult.class);
                            if (result.isOk()) {
                                // The res payload is parsed again into UserInfoBean. Only mobile
                                // and userType are copied from it; userId is taken from the stored
                                // uid rather than the response.
                                bean = mGson.fromJson(result.getRes(), UserInfoBean.class);
                                LoginBean loginbean = new LoginBean();
                                loginbean.setMobile(bean.getMobile());
                                loginbean.setUserId(ShareprefenceUtil.getLoginUID(HomeActivity.this));
                                loginbean.setUserType(bean.getUserType());
                                saveLoginInfo(loginbean);
                                hideDialog();

                            } else {
                                ToastUtils.toast(mContext, result.getMessage());
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or copying is printed, and the response
                            // is then ignored.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Jun", String.valueOf(error.getMessage()));
                hideDialog();
                // String.valueOf turns a null message into "null", so the contains check cannot
                // throw; only connection failures get the network tip.
                if (String.valueOf(error.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                    tip("请检查网络");
                }
            }
        }) {};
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

    /**
     * 请求未读消息数
     */
    private void queryMessageNum() {
        StringRequest request = new StringRequest(Request.Method.POST, MESSAGENUM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Jun", response.toString());
                            hideDialog();
                            HttpResult result = mGson.fromJson(response, HttpResult.class);
                            if (result.isOk()) {
                                NumBean bean = mGson.fromJson(result.getRes(), NumBean.class);
                                BadgeView badgeView = new BadgeView(HomeActivity.this);
                                badgeView.setTargetView(right_iv);
                                // For example, an unreadCnt of "3" draws a badge of 3. A
                                // non-numeric value throws NumberFormatException, which the catch
                                // below prints, and no badge count is set.
                                badgeView.setBadgeCount(Integer.parseInt(bean.getUnreadCnt()));
                            } else {
                                // One specific server message is not shown as a toast; every other
                                // failure message is.
                                if(!result.getMessage().equals("非法请求"))
                                ToastUtils.toast(mContext, result.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Jun", String.valueOf(error.getMessage()));
                hideDialog();
                if (String.valueOf(error.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                    ToastUtils.toast(mContext, "请检查网络");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> build = new HashMap<>();
                // userId is read from getLoginInfo() when Volley builds the request body, so it
                // reflects the preferences at that moment.
                build.put("userId", String.valueOf(getLoginInfo().getUserId()));
                for (String key : build.keySet()) {
                    Log.e("Jun", "queryMessageLists=====" + key + "=====>" + build.get(key));
                }
                return build;
            }

        };
        request(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing only when instances is this stops an older HomeActivity being destroyed from
        // wiping a newer one's reference.
        if (instances == this) {
            instances = null;
        }
    }
}

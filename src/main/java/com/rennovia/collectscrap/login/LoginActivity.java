/*
 * Signs a user in with either a mobile number and password or WeChat authorization, posting to the
 * login endpoints through the shared Volley queue and parsing replies with Gson into HttpResult
 * and then LoginBean. On success, user id and type are stored through ShareprefenceUtil and
 * saveLoginInfo is called. The screen then opens MainActivity for user type "1" and HomeActivity
 * for any other type. WeChat login runs in steps: onClick starts authorization, the auth listener
 * reports the user through callBack, and login posts that identity. onActivityResult forwards
 * results to UMShareAPI so that authorization can finish.
 */
package com.rennovia.collectscrap.login;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.obsessive.library.utils.CheckUtils;
import com.github.obsessive.library.utils.ToastUtils;
import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.Constants;
import com.rennovia.collectscrap.HomeActivity;
import com.rennovia.collectscrap.MainActivity;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.ShareprefenceUtil;
import com.rennovia.collectscrap.UMAuthListenerForLoad;
import com.rennovia.collectscrap.bean.HttpResult;
import com.rennovia.collectscrap.bean.LoginBean;
import com.rennovia.collectscrap.bean.UserInfo;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        Constants, UMAuthListenerForLoad.CallBack {
    /**
     * Built once in initViewsAndEvents with this activity as its callback; WeChat clicks start
     * authorization through it, and its results come back through callBack.
     */
    private UMAuthListenerForLoad umAuthListenerForLoad;
    private Button btnLogin;
    private EditText editPhone, editPassword;
    private LinearLayout ll_wx, ll_qq;
    private TextView tv_Regis, tv_forgect;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViewsAndEvents() {
        // The translucent status bar flag is requested only on API 19 (KitKat) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true, true, false, false, false, R.drawable.left_arrow, "登录",
                -1, "", "");

        tv_Regis = (TextView) findViewById(R.id.tv_Regis);
        tv_Regis.setOnClickListener(this);
        tv_forgect = (TextView) findViewById(R.id.tv_forgect);
        tv_forgect.setOnClickListener(this);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        editPhone = (EditText) findViewById(R.id.editPhone);
        editPassword = (EditText) findViewById(R.id.editPassword);

        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
        ll_wx.setOnClickListener(this);

        ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
        ll_wx.setOnClickListener(this);

        umAuthListenerForLoad = new UMAuthListenerForLoad(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // Nothing is sent unless the mobile passes CheckUtils.checkMobile and the password
                // is non-empty; each failed check simply returns.
                if (!CheckUtils.checkMobile(LoginActivity.this, editPhone.getText().toString())) {
                    return;
                }

                if (editPassword.getText().toString().equals("")) {
                    ToastUtils.toast(this, "请输入密码");
                    return;
                }

                // Posts the form built in getParams below to LOGIN_URL; both listeners dismiss the
                // progress dialog that is shown just before the request is queued.
                StringRequest req = new StringRequest(Request.Method.POST,
                        LOGIN_URL, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Dev", response.toString());
                            // Dismissed before parsing, so the dialog closes even when Gson or a
                            // later step throws and the catch below only prints the exception.
                            progressDialog.dismiss();

                            HttpResult result = mGson.fromJson(response, HttpResult.class);

                            // A failed result only shows the server message and leaves the user on
                            // this screen to retry.
                            if (!result.isOk()) {
                                ToastUtils.toast(mContext, result.getMessage());
                            } else {
                                Log.e("Dev", result.getRes().toString());

                                //保存登录信息

                                ToastUtils.toast(LoginActivity.this, "登录成功");

                                // The res payload is parsed a second time into LoginBean, which
                                // supplies every value stored below.
                                LoginBean bean = mGson.fromJson(result.getRes(),
                                        LoginBean.class);

                                // Registers the mobile number as this device's JPush alias; the
                                // null callback means the outcome is not checked.
                                JPushInterface.setAlias(LoginActivity.this, bean.getMobile(), null);

                                // These preference values outlive this screen; RegisterActivity
                                // later reads the login UID to choose between binding a phone and
                                // registering.
                                ShareprefenceUtil.setLoginUID(LoginActivity.this, bean.getUserId());
                                ShareprefenceUtil.setUserType(LoginActivity.this, bean.getUserType());
                                ShareprefenceUtil.setMobile(LoginActivity.this, bean.getMobile());


                                saveLoginInfo(bean);

                                // User type routing: "1" opens MainActivity and any other value,
                                // such as "2", opens HomeActivity; login below uses the same rule.
                                if (bean.getUserType().equals("1")) {
                                    readGo(MainActivity.class);
                                } else {
                                    readGo(HomeActivity.class);
                                }

                                // Finishing removes the login form from the back stack, so Back
                                // from the destination does not return here.
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {



                        Log.e("Dev", String.valueOf(error.getMessage()));

                        progressDialog.dismiss();
                        // String.valueOf turns a null message into "null", so contains cannot
                        // throw; only connection failures get the network toast, and other errors
                        // just close the dialog.
                        if (String.valueOf(error.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                            ToastUtils.toast(mContext, "请检查网络");
                        }
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams()
                            throws AuthFailureError {

                        Map<String, String> params = new HashMap<String, String>();

                        params.put("mobile", editPhone.getText().toString());
                        // Values are read when Volley builds the request body; the password is
                        // sent as the 32-character hex string from md5 below.
                        params.put("pwd", md5(editPassword.getText().toString()));

                        return params;
                    }
                };
                // Shown before queueing so the user sees progress while the request is in flight;
                // either listener closes it.
                progressDialog.show();
                mQueue.add(req);
                break;
            case R.id.tv_Regis:
                readGo(RegisterActivity.class);
                break;
            // Unlike registration, the forgotten-password screen replaces this activity by
            // finishing it.
            case R.id.tv_forgect:
                readGo(ForgectActivity.class);
                finish();
                break;
            case R.id.ll_wx:
                // The dialog stays up during WeChat authorization and is dismissed by the
                // listeners of the request that login sends after callBack.
                progressDialog.show();
                umAuthListenerForLoad.getThirdInfo(SHARE_MEDIA.WEIXIN);
                break;
        }
    }

    @Override
    public void callBack(SHARE_MEDIA platform, UserInfo info) {
        // Only WeChat results continue; the uid becomes thirdCode and "1" is the thirdType sent
        // for WeChat.
        if (platform == SHARE_MEDIA.WEIXIN) {
            login(info.getUid(),"1",info.getHeadImg(),info.getNickName());
        }
    }

    /**
     * Posts the third-party identity with nickname and avatar to THIRDLOGIN and handles the reply
     * like the password login, except for accounts that have no mobile.
     */
    private void login(String thirdCode, String thirdType,String avatar,String nickName) {
        StringRequest req =
                new StringRequest(Request.Method.POST, THIRDLOGIN, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Dev", response.toString());
                            progressDialog.dismiss();

                            HttpResult result = mGson.fromJson(response, HttpResult.class);

                            if (!result.isOk()) {
                                ToastUtils.toast(mContext, result.getMessage());
                            } else {
                                Log.e("Dev", result.getRes().toString());

                                //保存登录信息

                                LoginBean bean = mGson.fromJson(result.getRes(), LoginBean.class);

                                // User id and type are stored before the mobile check, so an
                                // account without a phone is already recorded when
                                // RegisterActivity opens.
                                ShareprefenceUtil.setLoginUID(LoginActivity.this, bean.getUserId());
                                ShareprefenceUtil.setUserType(LoginActivity.this, bean.getUserType());

                                saveLoginInfo(bean);

                                // Empty mobile leads to RegisterActivity. Example: WeChat login
                                // returns mobile "" after the UID was saved above, so
                                // RegisterActivity's button goes to BindActivity instead of
                                // Regis_1.
                                if (bean.getMobile().equals("")) {
                                    readGo(RegisterActivity.class);
                                } else {
                                    // Mobile and push alias are set only when a number exists,
                                    // since the alias is the mobile itself.
                                    ShareprefenceUtil.setMobile(LoginActivity.this, bean.getMobile());
                                    JPushInterface.setAlias(LoginActivity.this, bean.getMobile(), null);
                                    if (bean.getUserType().equals("1")) {
                                        readGo(MainActivity.class);
                                    } else {
                                        readGo(HomeActivity.class);
                                    }
                                }

                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("Dev", String.valueOf(error.getMessage()));

                        progressDialog.dismiss();
                        if (String.valueOf(error.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                            ToastUtils.toast(mContext, "请检查网络");
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                // The avatar travels under the key headimg, the uid under thirdCode.
                params.put("thirdCode", thirdCode);
                params.put("thirdType", thirdType);
                params.put("nickName", nickName);
                params.put("headimg", avatar);

                return params;
            }
        };

        progressDialog.show();
        mQueue.add(req);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the activity result on to UMShareAPI, which the UMeng SDK needs to complete the
        // WeChat authorization started in onClick.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * MD5加密
     */
    @NonNull
    public static String md5(String strPwd) {
        // Empty or null input returns "" without hashing.
        if (TextUtils.isEmpty(strPwd))
            return "";

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        // getBytes uses the platform default charset; the 16-byte MD5 digest becomes a
        // 32-character lowercase hex string.
        byte[] bt = md5.digest(strPwd.getBytes());
        StringBuilder str = new StringBuilder();

        for (byte b : bt) {
            // Masking with 0xFF maps the signed byte to 0..255: byte -1 becomes 255, hex "ff",
            // while byte 10 becomes "a" and is padded to "0a", so each byte takes exactly two
            // characters.
            String strTemp = Integer.toHexString(b & 0xFF);
            if (strTemp.length() == 1) {
                str.append("0").append(strTemp);
            } else {
                str.append(strTemp);
            }
        }
        return str.toString();
    }
}

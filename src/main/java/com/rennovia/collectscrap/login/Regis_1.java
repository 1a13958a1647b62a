/*
 * Registers a new account in two network steps: the code label asks the server to send an SMS
 * check code for the entered mobile and starts a 60-second countdown, and the submit button posts
 * mobile, hashed password, user type and check code to REGIS_URL. The user type comes from the
 * "type" extra that RegisterActivity puts into the launching intent. While it runs, TimeCount
 * controls the code label's enabled state and text, and onDestroy cancels it. A successful
 * registration opens LoginActivity and closes this screen, so the user then signs in with the same
 * password.
 */
package com.rennovia.collectscrap.login;

import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.obsessive.library.utils.CheckUtils;
import com.github.obsessive.library.utils.ToastUtils;
import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.Constants;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.bean.HttpResult;
import com.rennovia.collectscrap.util.SignUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class Regis_1 extends BaseActivity implements View.OnClickListener, Constants {
    private Button btnLogin;
    private EditText editPhone, editPassword, editPassword1, edt_code;
    /**
     * Created once in initViewsAndEvents; getCode starts it each time a code request passes the
     * mobile check.
     */
    private TimeCount timer;
    private TextView tvCode;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_regis_1;
    }

    @Override
    protected void initViewsAndEvents() {
        // 60000 ms total with 1000 ms ticks gives a 60-second lockout that updates the remaining
        // seconds once per second.
        timer = new TimeCount(60000, 1000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        initTitle(true, true, false, false, false, R.drawable.left_arrow, "注册",
                -1, "", "");

        tvCode = $(R.id.tvCode);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        editPhone = (EditText) findViewById(R.id.editPhone);

        edt_code = (EditText) findViewById(R.id.edt_code);

        editPassword = (EditText) findViewById(R.id.editPassword);

        editPassword1 = (EditText) findViewById(R.id.editPassword1);

        tvCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // Checks run in order (mobile, check code, password, confirmation, then equality),
                // and the first failure returns without sending anything.
                if (!CheckUtils.checkMobile(Regis_1.this, editPhone.getText().toString())) {
                    return;
                }

                if (edt_code.getText().toString().equals("")) {
                    ToastUtils.toast(this, "请输入验证吗");
                    return;
                }

                if (editPassword.getText().toString().equals("")) {
                    ToastUtils.toast(this, "请输入密码");
                    return;
                }

                if (editPassword1.getText().toString().equals("")) {
                    ToastUtils.toast(this, "请输入密码");
                    return;
                }

                // Both entries must match exactly; for example "abc" and "abd" stop here with the
                // mismatch toast.
                if (!editPassword.getText().toString().equals(editPassword1.getText().toString())) {
                    ToastUtils.toast(this, "两次输入的密码不一致");
                    return;
                }

                StringRequest req = new StringRequest(Request.Method.POST,
                        REGIS_URL, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Dev", response.toString());
                            // Dismissed before parsing so the dialog closes even if parsing throws
                            // into the catch below.
                            progressDialog.dismiss();

                            HttpResult result = mGson.fromJson(response, HttpResult.class);

                            if (!result.isOk()) {
                                ToastUtils.toast(mContext, result.getMessage());
                            } else {
                                Log.e("Dev", result.getRes().toString());

                                // Success does not sign the user in; it opens LoginActivity and
                                // finishes, so Back does not return to the filled form.
                                ToastUtils.toast(Regis_1.this, "注册成功");

                                readGo(LoginActivity.class);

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
                        // String.valueOf keeps a null message from throwing; only connection
                        // failures get the network toast.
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
                        // Hashed with this class's md5, which builds the same hex string as
                        // LoginActivity.md5, so registration sends the same value that login sends
                        // for that password.
                        params.put("pwd", md5(editPassword.getText().toString()));
                        // When opened from RegisterActivity this is "1" or "2", the role chosen
                        // there.
                        params.put("userType", getIntent().getStringExtra("type"));
                        params.put("checkCode", edt_code.getText().toString());
                        return params;
                    }
                };
                progressDialog.show();
                mQueue.add(req);
                break;
            case R.id.tvCode:
                getCode();
                break;
        }
    }

    ///获取验证码
    public void getCode() {
        // Trimmed so surrounding spaces neither fail the mobile check nor reach the server.
        final String phone = editPhone.getText().toString().trim();

        // 判断输入手机号是否是正确的手机号
        if (!CheckUtils.checkMobile(this, phone)) {
            return;
        }
        // The countdown starts before the request is sent, so the label stays locked for 60
        // seconds even if sending fails.
        timer.start();
        StringRequest req = new StringRequest(Request.Method.POST,
                GET_MOBILE_CODE_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("Dev", response.toString());
                    hideDialog();
                    HttpResult result = mGson.fromJson(response,
                            HttpResult.class);

                    // A successful send shows nothing; only a failed result shows the server
                    // message.
                    if (!result.isOk()) {
                        ToastUtils.toast(mContext, result.getMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The handler itself is wrapped so a failure while reporting the error is only
                // printed.
                try {
                    Log.e("Dev", String.valueOf(error.getMessage()));
                    hideDialog();
                    if (String.valueOf(error.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                        ToastUtils.toast(mContext, "请检查网络");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {

                Map<String, String> parms = new HashMap<String, String>();

                parms.put("mobile", phone);
                // Besides the mobile, the form carries type "1" and a sign computed by SignUtil
                // from the action name "sendCheckCode".
                parms.put("type", "1");
                parms.put("sign", SignUtil.signStr("sendCheckCode"));

                return parms;
            }
        };

        // Sent through the base activity's request helper rather than by adding to mQueue directly
        // as registration does.
        request(req);
    }

    /**
     * Each tick disables the code label and shows the seconds left; onFinish re-enables it with
     * the retry text.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 结束时调用
            tvCode.setEnabled(true);
            tvCode.setText(R.string.get_msg_code_again);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 间隔调用
            tvCode.setEnabled(false);
            // Integer division floors the seconds: 59600 ms left shows 59, and 800 ms shows 0.
            tvCode.setText(String.format(getResources().getString(
                    R.string.get_msg_code_again_time), millisUntilFinished / 1000));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from touching tvCode after the activity is destroyed;
        // clearing the field lets the null check skip a second cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * MD5加密
     */
    @NonNull
    public static String md5(String strPwd) {
        // Same algorithm as LoginActivity.md5: empty or null input gives "", otherwise each of the
        // 16 digest bytes becomes two lowercase hex digits.
        if (TextUtils.isEmpty(strPwd))
            return "";

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        byte[] bt = md5.digest(strPwd.getBytes());
        StringBuilder str = new StringBuilder();

        for (byte b : bt) {
            // A single-digit hex value is zero-padded, e.g. byte 5 gives "5", which is written as
            // "05".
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

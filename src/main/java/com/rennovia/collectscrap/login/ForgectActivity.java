/*
 * Resets a password by phone. The code label checks the number, starts a 60-second countdown and
 * asks the server for an SMS check code. The button checks the number, the code and two matching
 * password entries, then posts the mobile, the MD5 hex of the new password and the code. A
 * successful reply shows a confirmation, opens LoginActivity and closes this screen. The countdown
 * timer is shared by getCode, TimeCount and onDestroy, and the static md5 helper is used while the
 * request body is built.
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

public class ForgectActivity extends BaseActivity implements View.OnClickListener, Constants {

    /**
     * Locks the code label for 60 seconds after each code request and is cancelled when the
     * activity is destroyed.
     */
    private TimeCount timer;
    private TextView tvCode;
    private Button btnLogin;
    private EditText editPhone,edt_code,editPassword,editPassword1;
    @Override
    protected void initViewsAndEvents() {

        // 60000 ms with 1000 ms ticks, so the label shows whole seconds counting down.
        timer = new TimeCount(60000, 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true, true, false, false, false, R.drawable.left_arrow, "忘记密码", -1, "", "");
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        editPhone = (EditText) findViewById(R.id.editPhone);
        edt_code = (EditText) findViewById(R.id.edt_code);
        editPassword = (EditText) findViewById(R.id.editPassword);
        editPassword1 = (EditText) findViewById(R.id.editPassword1);
        tvCode= $(R.id.tvCode);
        tvCode.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_regis_1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // The checks run in order and stop at the first failure, so at most one toast
                // appears and no request is sent.
                if (!CheckUtils.checkMobile(this, editPhone.getText().toString())) {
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
                // Both entries are non-empty by now; they must match exactly, with no trimming.
                if (!editPassword.getText().toString().equals(editPassword1.getText().toString())) {
                    ToastUtils.toast(this, "两次输入的密码不一致");
                    return;
                }

                // Both callbacks dismiss the dialog shown just before the request is queued.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, FORGETPWD_URL,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.e("Jun", response.toString());
                                    progressDialog.dismiss();
                                    // Parsed as the raw HttpResult class; only the status, message
                                    // and res are read.
                                    HttpResult<String> result = mGson.fromJson(response, HttpResult.class);
                                    if (!result.isOk()) {
                                        ToastUtils.toast(mContext, result.getMessage());
                                    } else {
                                        Log.e("Jun",result.getRes().toString());
                                        ToastUtils.toast(ForgectActivity.this,"密码修改成功");

                                        // On success the user returns to LoginActivity, and this
                                        // screen is finished so back does not reopen it.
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
                        // String.valueOf makes a null message "null", so the contains check is
                        // null-proof; errors other than a failed connection are only logged.
                        Log.e("Jun", String.valueOf(error.getMessage()));
                        progressDialog.dismiss();
                        if (String.valueOf(error.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                            ToastUtils.toast(mContext, "请检查网络");
                        }
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile", editPhone.getText().toString());
                        // The checks above rule out an empty password, so md5 always hashes real
                        // input here.
                        params.put("newPwd", md5(editPassword.getText().toString()));
                        params.put("checkCode", edt_code.getText().toString());
                        return params;
                    }
                };
                // The dialog is shown first so a fast reply can dismiss it.
                progressDialog.show();
                mQueue.add(stringRequest);
                break;
            case R.id.tvCode:
                getCode();
                break;
        }
    }

    /**
     * Requests an SMS check code for the trimmed number. The countdown starts before sending, so
     * the label stays locked for the full minute whatever the reply.
     */
    public void getCode() {

        // Held as final so the body carries the number as read when the label was tapped.
        final String mobile = editPhone.getText().toString().trim();
        if (!CheckUtils.checkMobile(this, mobile)) {
            return;
        }
        timer.start();
        StringRequest stringRequest2 = new StringRequest(Request.Method.POST, GET_MOBILE_CODE_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Jun", response.toString());
                            // The dialog is hidden whatever the outcome; only a failed result
                            // shows the server message.
                            hideDialog();
                            HttpResult<String> result = mGson.fromJson(response, HttpResult.class);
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
                try {
                    Log.e("Jun", String.valueOf(error.getMessage()));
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
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                // A fixed type and a SignUtil sign over the action name go with the mobile.
                params.put("type", "1");
                params.put("sign", SignUtil.signStr("sendCheckCode"));
                return params;
            }
        };
        // Sent through the base class request helper instead of mQueue.
        request(stringRequest2);

    }
    /**
     * Disables the code label with a seconds-left text on each tick, and re-enables it with the
     * retry text at the end.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvCode.setEnabled(true);
            tvCode.setText(R.string.get_msg_code_again);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvCode.setEnabled(false);
            // For example, 7800 ms left gives 7 in the format string.
            tvCode.setText(String.format(getResources().getString(R.string.get_msg_code_again_time), millisUntilFinished / 1000));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps ticks from updating views after destruction, and the null check makes a
        // repeat call harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the input's bytes. It returns an empty string
     * for null or empty input, or if MD5 is unavailable.
     */
    @NonNull
    public static String md5(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            byte[] result = digest.digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // Masking maps the signed byte to 0..255; for example, byte -1 becomes 255 and
                // prints as ff, not ffffffff.
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                // Single-digit values are padded; for example, 10 gives "a" and is written "0a",
                // which keeps two characters per byte.
                if (str.length() == 1) {
                    sb.append("0");
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}

/*
 * Lets the logged-in user switch to a new mobile number in two steps. Tapping the code label
 * checks the number, starts a 60-second countdown that locks the label, and posts a request for a
 * verification code. Tapping the submit button checks the number and code, then posts them with
 * the user id to the change endpoint. Both requests go through Volley, and their JSON replies are
 * parsed into HttpResult. A successful change closes the screen. The countdown timer is the state
 * shared by the click handler, the timer callbacks and onDestroy.
 */
package com.rennovia.collectscrap.mine;

import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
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

import java.util.HashMap;
import java.util.Map;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener, Constants {

    private Button btnLogin;
    private EditText editPhone;
    private EditText edt_code;
    private TextView tvCode;
    /**
     * Created once in initViewsAndEvents and restarted on each accepted code tap; onDestroy
     * cancels it and clears the reference.
     */
    private TimeCount timer;

    @Override
    protected void initViewsAndEvents() {

        // 60000 ms in total with 1000 ms ticks gives about sixty once-per-second label updates
        // before onFinish unlocks the label.
        timer = new TimeCount(60000, 1000);
        //设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true, true, false, false, false, R.drawable.left_arrow, "修改手机号", -1, "", "");
        editPhone = (EditText) findViewById(R.id.editPhone);
        edt_code = (EditText) findViewById(R.id.edt_code);
        tvCode = (TextView) findViewById(R.id.tvCode);
        // The activity is the listener for both clickable views, and onClick tells them apart by
        // view id.
        tvCode.setOnClickListener(this);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_change_phone;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // When checkMobile rejects the number, the method returns early and no request is
                // built.
                if (!CheckUtils.checkMobile(this, editPhone.getText().toString())) {
                    return;
                } else if (edt_code.getText().toString().equals("")) {
                    ToastUtils.toast(this, "请输入验证吗");
                } else if (edt_code.getText().toString().equals("")) {
                    ToastUtils.toast(this, "请输入验证码");
                } else {
                    // A fresh request is built on each tap. The progress dialog is shown just
                    // before the request is queued, and both listeners dismiss it.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, CHANGE_PHONE_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                Log.e("Mira", s.toString());
                                // Dismissed before parsing, so the dialog closes even when the
                                // body is not valid JSON and the catch below swallows the
                                // exception.
                                progressDialog.dismiss();
                                HttpResult httpResult = mGson.fromJson(s, HttpResult.class);
                                // A non-ok result shows the server's message and keeps the screen
                                // open so the user can try again.
                                if (!httpResult.isOk()) {
                                    ToastUtils.toast(mContext, httpResult.getMessage());
                                } else {
                                    ToastUtils.toast(ChangePhoneActivity.this, "修改成功");
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("Mira", String.valueOf(volleyError.getMessage()));
                            progressDialog.dismiss();
                            // String.valueOf turns a null message into "null", so this check
                            // cannot throw. Only connection failures get a toast; other errors
                            // just close the dialog.
                            if (String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                                ToastUtils.toast(mContext, "请检查网络");
                            }
                        }
                    }) {
                        @Nullable
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("userId", getLoginInfo().getUserId());
                            params.put("mobile", editPhone.getText().toString().trim());
                            params.put("checkCode", edt_code.getText().toString());
                            return params;
                        }
                    };
                    progressDialog.show();
                    mQueue.add(stringRequest);
                }
                break;
            case R.id.tvCode:
                getCode();
                break;
        }
    }

    /**
     * Requests an SMS code for the number currently typed. The number is captured once into a
     * final local, so the body sends exactly what was checked even if the field changes later.
     */
    public void getCode() {
        final String phone = editPhone.getText().toString().trim();
        if (!CheckUtils.checkMobile(this, phone)) {
            return;
        }
        // The countdown starts before the request is sent, so the label stays locked even if the
        // request fails. onFinish is the only place that unlocks it.
        timer.start();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GET_MOBILE_CODE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    Log.e("Mira", s.toString());
                    hideDialog();
                    HttpResult httpResult = mGson.fromJson(s, HttpResult.class);
                    if (!httpResult.isOk()) {
                        ToastUtils.toast(mContext, httpResult.getMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    Log.e("Mira", String.valueOf(volleyError.getMessage()));
                    hideDialog();
                    if (String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                        ToastUtils.toast(mContext, "请检查网络");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", phone);
                // Along with the number, the body carries a fixed type value and a sign that
                // SignUtil computes from the action name.
                params.put("type", "1");
                params.put("sign", SignUtil.signStr("sendCheckCode"));
                return params;
            }
        };
        // This request is handed to the base class's request helper instead of being queued
        // directly, and its listeners call hideDialog.
        request(stringRequest);
    }

    /**
     * An inner class, so its callbacks can reach tvCode and the activity's resources.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tvCode.setEnabled(true);
            tvCode.setText(R.string.get_msg_code_again);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tvCode.setEnabled(false);
            // Integer division floors the remaining time, so 59800 ms shows 59. That number fills
            // the format placeholder of the string resource.
            tvCode.setText(String.format(getResources().getString(R.string.get_msg_code_again_time), millisUntilFinished / 1000));
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from writing to the label after the activity is gone. The
        // null check makes a second call harmless.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

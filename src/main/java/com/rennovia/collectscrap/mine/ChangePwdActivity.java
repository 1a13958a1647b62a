/*
 * Lets the logged-in user change their password using three fields: the current password, the new
 * one and its repeat. The button checks that each field is non-empty and that the two new entries
 * match before it posts. The request carries the user id, the current password as typed (trimmed),
 * and an MD5 hex digest of the new password made by the static md5 helper. A successful reply
 * shows a toast and closes the screen; a failed one shows the server's message.
 */
package com.rennovia.collectscrap.mine;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.obsessive.library.utils.ToastUtils;
import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.Constants;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.bean.HttpResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends BaseActivity implements Constants {

    private Button btnLogin;
    private EditText edt_1;
    private EditText edt_2;
    private EditText edt_3;

    @Override
    protected void initViewsAndEvents() {

        //设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true, true, false, false, false, R.drawable.left_arrow, "修改密码", -1, "", "");
        edt_1 = (EditText) findViewById(R.id.edt_1);
        edt_2 = (EditText) findViewById(R.id.edt_2);
        edt_3 = (EditText) findViewById(R.id.edt_3);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in field order and stop at the first failure, so only one toast shows
                // per tap.
                if (edt_1.getText().toString().equals("")) {
                    ToastUtils.toast(ChangePwdActivity.this, "请输入原始密码");
                } else if (edt_2.getText().toString().equals("")) {
                    ToastUtils.toast(ChangePwdActivity.this, "请输入新密码");
                } else if (edt_3.getText().toString().equals("")) {
                    ToastUtils.toast(ChangePwdActivity.this, "请再次输入新密码");
                } else if (!edt_2.getText().toString().equals(edt_3.getText().toString())) {
                    ToastUtils.toast(ChangePwdActivity.this, "两次输入的密码不一致");
                } else {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, CHANGE_PWD_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                Log.e("Mira", s.toString());
                                // Dismissed before parsing, so the dialog closes even if the reply
                                // is unreadable and the catch swallows the error.
                                progressDialog.dismiss();
                                HttpResult httpResult = mGson.fromJson(s, HttpResult.class);
                                if (!httpResult.isOk()) {
                                    ToastUtils.toast(mContext, httpResult.getMessage());
                                } else {
                                    ToastUtils.toast(ChangePwdActivity.this, "修改成功");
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
                            // String.valueOf makes a null message safe to check. Only connection
                            // failures get a toast.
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
                            params.put("oriPwd", edt_1.getText().toString().trim());
                            // The match check has already passed, so edt_3 equals edt_2 here. md5
                            // returns an empty string for empty input, but the checks above rule
                            // that case out.
                            params.put("newPwd", md5(edt_3.getText().toString()));
                            return params;
                        }
                    };
                    // Shown before queuing, so whichever listener runs has a dialog to dismiss.
                    progressDialog.show();
                    mQueue.add(stringRequest);
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_change_pwd;
    }

    /**
     * MD5 摘要，返回小写十六进制字符串
     */
    @NonNull
    public static String md5(String strSrc) {
        if (TextUtils.isEmpty(strSrc))
            return "";
        String strDes;
        // Encoded with the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        byte[] bt = strSrc.getBytes();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bt);
            // An MD5 digest is always 16 bytes, so the result is 32 hex characters.
            byte[] tmp = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aTmp : tmp) {
                int i = aTmp;
                // Java bytes are signed. Adding 256 maps -1 to 255, so toHexString gives "ff"
                // instead of a sign-extended "ffffffff".
                if (i < 0)
                    i += 256;
                // Pads single-digit values, so 10 becomes "0a" and each byte stays two characters.
                if (i < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(i));
            }
            strDes = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the result falls back to an empty string after the stack
            // trace is printed.
            strDes = "";
            e.printStackTrace();
        }
        return strDes;
    }
}

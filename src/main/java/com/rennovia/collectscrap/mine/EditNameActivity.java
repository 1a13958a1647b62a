/*
 * Lets the logged-in user set their real name. The button trims the text, rejects an empty result
 * with a toast, and otherwise calls update. update posts the user id and the name as trueName to
 * the user-info endpoint through Volley. The progress dialog is shown before the request is queued
 * and dismissed by whichever listener runs. A successful reply closes the screen without a
 * message; a failed one shows the server's message.
 */
package com.rennovia.collectscrap.mine;

import android.os.Build;
import android.support.annotation.Nullable;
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

import java.util.HashMap;
import java.util.Map;

public class EditNameActivity extends BaseActivity implements Constants {
    private Button btnLogin;
    /**
     * Holds the name typed on this screen.
     */
    private EditText editPhone;

    @Override
    protected void initViewsAndEvents() {
        //设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true, true, false, false, false, R.drawable.left_arrow, "姓名", -1, "", "");
        editPhone = (EditText) findViewById(R.id.editPhone);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name=editPhone.getText().toString().trim();
                // Because the text is trimmed first, whitespace-only input is rejected as well.
                if(name.equals("")){
                    ToastUtils.toast(EditNameActivity.this,"请输入姓名");
                }else {
                    update(name);
                }
            }
        });
    }

    /**
     * name is final so the anonymous request's getParams can read it when Volley builds the body.
     */
    private void update(final String name) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UPDATE_USERINFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    Log.e("Mira", s.toString());
                    // Dismissed before parsing, so the dialog closes even if the reply cannot be
                    // parsed and the catch swallows the exception.
                    progressDialog.dismiss();
                    HttpResult httpResult = mGson.fromJson(s, HttpResult.class);
                    if (!httpResult.isOk()) {
                        ToastUtils.toast(mContext, httpResult.getMessage());
                    } else {
                        // Success closes the screen without a toast.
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
                // String.valueOf keeps a null message safe. Only connection failures get a toast;
                // other errors just close the dialog.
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
                params.put("trueName", name);
                return params;
            }
        };
        progressDialog.show();
        mQueue.add(stringRequest);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_name;
    }
}

/*
 * Lets the user ask for a cash withdrawal to one of two payout accounts. The available balance
 * arrives in cents as the "ammount" extra and is shown divided by 100; the two image buttons set
 * type to "1" or "2", which is sent as withdrawFlag. On submit the inputs are checked for
 * emptiness, the amount is turned into whole cents, name and account are URL-encoded, and a Volley
 * GET carries every value in its query string. A successful HttpResult shows a toast and closes
 * the screen; a non-ok one shows the server message and keeps the form open.
 */
package com.rennovia.collectscrap.mine;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.obsessive.library.utils.ToastUtils;
import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.Constants;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.bean.HttpResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public class WithDrawCash extends BaseActivity implements View.OnClickListener, Constants {

    private ImageView img_1;
    private ImageView img_2;
    private Button btnLogin;
    private EditText edt_account;
    private TextView tv_ammount;
    private EditText edtCash;
    private EditText edt_name;
    private String ammount;
    /**
     * Starts as "1", the img_1 choice, until img_2 is tapped; it is sent unchanged as
     * withdrawFlag.
     */
    private String type = "1";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_cash;
    }

    @Override
    protected void initViewsAndEvents() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true, true, false, false, false, R.drawable.left_arrow, "我要提现", -1, "", "");
        img_1 = (ImageView) findViewById(R.id.img_1);
        img_2 = (ImageView) findViewById(R.id.img_2);
        img_1.setOnClickListener(this);
        img_2.setOnClickListener(this);

        edt_account = (EditText) findViewById(R.id.edt_account);
        edtCash = (EditText) findViewById(R.id.edtCash);
        edt_name = (EditText) findViewById(R.id.edt_name);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        // The extra must be present and numeric, since Double.parseDouble throws on null or bad
        // text.
        ammount = getIntent().getStringExtra("ammount");
        tv_ammount = (TextView) findViewById(R.id.ammount);
        DecimalFormat df = new DecimalFormat("0.00");
        // The "0.00" pattern always gives two decimals: "12345" shows as 123.45 and "500" as 5.00.
        tv_ammount.setText("当前可用余额" + df.format(Double.parseDouble(ammount) / 100) + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_1:
                img_1.setBackgroundResource(R.drawable.zhifubao_u);
                img_2.setBackgroundResource(R.drawable.weixin);
                edt_account.setHint("请输入支付宝账户");
                type = "1";
                break;
            case R.id.img_2:
                img_1.setBackgroundResource(R.drawable.zhifubao);
                img_2.setBackgroundResource(R.drawable.weixin_s_q);
                edt_account.setHint("请输入微信账户");
                type = "2";
                break;

            case R.id.btnLogin:
                String cash = edtCash.getText().toString().trim();
                String account = edt_account.getText().toString().trim();
                String name = edt_name.getText().toString().trim();

                // Checked in the order amount, name, account; the first empty one shows a toast
                // and stops the submit.
                if (cash.equals("")) {
                    ToastUtils.toast(this, "请输入提现金额");
                    return;
                }
                if (name.equals("")) {
                    ToastUtils.toast(this, "请输入姓名");
                    return;
                }
                if (account.equals("")) {
                    ToastUtils.toast(this, "请输入提现账户");
                    return;
                }

                long cents;
                try {
                    // Example: "12.5" gives 1250.0 and so 1250 cents; Math.round also absorbs
                    // binary error, so "0.29" gives 28.999999999999996 and rounds to 29.
                    cents = Math.round(Double.parseDouble(cash) * 100);
                } catch (NumberFormatException e) {
                    ToastUtils.toast(this, "请输入正确的提现金额");
                    return;
                }

                // These values fill the ***, &&& and other markers of the request URL; URLEncoder
                // turns characters such as & and = into %XX escapes, so a name or account cannot
                // add or split query fields. UTF-8 is always supported, so the catch does not run
                // in practice.
                String encodedName = "";
                String encodedAccount = account;
                try {
                    encodedName = URLEncoder.encode(name, "utf-8");
                    encodedAccount = URLEncoder.encode(account, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // amount is sent in cents
                StringRequest request = new StringRequest(Request.Method.GET,
                        "http://203.0.113.1:8030/api/rpUserInfo/userGetWardCash?userId=@@@&amount=###&withdrawFlag=%%%&account=***&trueName=&&&"
                                .replace("@@@", getLoginInfo().getUserId())
                                .replace("###", String.valueOf(cents))
                                .replace("%%%", type)
                                .replace("***", encodedAccount)
                                .replace("&&&", encodedName),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    Log.e("WG", s.toString());
                                    HttpResult result = mGson.fromJson(s, HttpResult.class);
                                    // A non-ok reply shows the server's message and leaves the
                                    // form open for correction.
                                    if (!result.isOk()) {
                                        ToastUtils.toast(mContext, result.getMessage());
                                        return;
                                    }

                                    ToastUtils.toast(WithDrawCash.this, "提现申请成功");
                                    finish();

                                    hideDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("Jun", String.valueOf(volleyError.getMessage()));
                        hideDialog();
                        // Only errors whose message contains the connect-failure text get a toast;
                        // any other error just hides the dialog.
                        if (String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                            tip("请检查网络");
                        }
                    }
                }) {
                };

                request(request);
                break;
        }
    }
}

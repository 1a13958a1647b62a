/*
 * Shows the logged-in user's wallet balances and opens the wallet list or the cash-withdrawal
 * screen from two rows. getWallet fetches the wallet with Volley, both when the screen is set up
 * and again on every resume. The JSON reply is parsed with mGson into an HttpResult envelope,
 * whose res string is parsed again into a WalletBean kept in the bean field. The withdrawal row
 * reads that field, so it does nothing until a fetch has succeeded.
 */
package com.rennovia.collectscrap.mine;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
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
import com.rennovia.collectscrap.bean.WalletBean;

import java.text.DecimalFormat;

/**
 * <pre>
 *     desc   : 我的钱包
 * </pre>
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener, Constants {
    private RelativeLayout rl_wallet_list;
    private RelativeLayout rl_tx;
    private TextView tv_dj,tv_hj,tv_ye;
    /**
     * Last wallet parsed from a successful reply; it stays null until then, and onClick checks it
     * before starting a withdrawal.
     */
    private WalletBean bean;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void initViewsAndEvents() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // 透明状态栏
            this.getWindow().addFlags(
                    WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS );
        }
        initTitle(true, true, false, false, false, R.drawable.left_arrow, "我的钱包", -1, "", "");

        rl_wallet_list = (RelativeLayout) findViewById(R.id.rl_wallet_list);
        rl_wallet_list.setOnClickListener(this);
        rl_tx = (RelativeLayout) findViewById(R.id.rl_tx);
        rl_tx.setOnClickListener(this);
        tv_dj = (TextView) findViewById(R.id.tv_dj);
        tv_hj = (TextView) findViewById(R.id.tv_hj);
        tv_ye = (TextView) findViewById(R.id.tv_ye);

        getWallet();
    }


    private void getWallet() {
        // WALLET_URL comes from the Constants interface, and every @@@ in it is replaced with the
        // logged-in user id, so getLoginInfo() must not return null here.
        String url = WALLET_URL
                .replace("@@@",getLoginInfo().getUserId());
        StringRequest request = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("WG", response.toString());
                    HttpResult httpResult = mGson.fromJson(response,HttpResult.class);
                    if (httpResult.isOk()){
                        // The envelope's res field is itself a JSON string, so it is parsed a
                        // second time into the wallet bean.
                        bean = mGson.fromJson(httpResult.getRes(), WalletBean.class);
                        DecimalFormat decimalFormat=new DecimalFormat("0.00");
                        // Balances arrive as strings in hundredths; each is parsed as a double,
                        // divided by 100 and shown with two decimals, so "12345" displays as
                        // ￥123.45. A non-numeric or null balance throws, the catch below swallows
                        // it, and any field not yet set keeps its old text.
                        tv_dj.setText("￥"+decimalFormat.format(Double.parseDouble(bean.getFrozenBalance())/100));
                        tv_hj.setText("￥"+decimalFormat.format(Double.parseDouble(bean.getAwardBalance())/100));
                        // tv_ye is filled from the award balance, the same value shown in tv_hj.
                        tv_ye.setText("￥"+decimalFormat.format(Double.parseDouble(bean.getAwardBalance())/100));
                        hideDialog();
                    }else {
                        //错误信息
                        ToastUtils.toast(mContext,httpResult.getMessage());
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
                // Only a message containing this connection-failure text shows the network tip;
                // String.valueOf turns a null message into "null", so the check cannot throw.
                if (String.valueOf(error.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                    tip("请检查网络");
                }
            }
        }) {
        };
        request(request);
    }



    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.rl_wallet_list:
                readGo(WalletListActivity.class);
                break;
            case R.id.rl_tx:
                // The tap is ignored until a wallet has loaded, because the amount extra is read
                // from bean.
                if (bean == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(MyWalletActivity.this, WithDrawCash.class);
                // The award balance is passed as its raw string, before the division by 100 used
                // for display, under a key spelled "ammount".
                intent.putExtra("ammount",bean.getAwardBalance());
                startActivity(intent);
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetches on every return to this screen, so the balances are refreshed after coming
        // back from the list or withdrawal screens.
        getWallet();
    }
}

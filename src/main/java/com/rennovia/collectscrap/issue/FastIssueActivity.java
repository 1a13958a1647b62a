/*
 * Hosts the quick recycling web page in a progress-bar web view and connects it to native address
 * picking. Initialization makes the status bar translucent, sets the title, and installs a client
 * that treats any navigation to a URL containing "userId" as a finished submission. It then loads
 * the page for the logged-in user and registers a "getAddress" JS handler, which opens the address
 * manager with request code 259. onActivityResult joins the chosen address into one
 * comma-separated string, escapes it, and passes it to the page's returnResult function.
 */
package com.rennovia.collectscrap.issue;

import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;
import android.webkit.WebView;

import com.github.obsessive.library.utils.ToastUtils;
import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.ShareprefenceUtil;
import com.rennovia.collectscrap.bean.AddressBean;
import com.rennovia.collectscrap.mine.AddressManager;
import com.tamic.jswebview.browse.CallBackFunction;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.browse.JsWeb.JsHandler;
import com.tamic.jswebview.view.ProgressBarWebView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Des : 快速回收
 *
 */
public class FastIssueActivity extends BaseActivity {
    /**
     * Shared by initViewsAndEvents, which loads the page and registers handlers, and
     * onActivityResult, which pushes the chosen address back into the page.
     */
    private ProgressBarWebView mProgressBarWebView;
    /**
     * Handler names handed to registerHandlers; filled once during initialization.
     */
    private ArrayList<String> mHandlerNames = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fast;
    }

    @Override
    protected void initViewsAndEvents() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true,true,false,false,false,R.drawable.left_arrow,"回收",-1,"","");

        mProgressBarWebView = (ProgressBarWebView) findViewById(R.id.login_progress_webview);

        mProgressBarWebView.setWebViewClient(new CustomWebViewClient(mProgressBarWebView.getWebView()){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A URL containing "userId" is read as the page's success redirect. Returning true
                // stops the web view from following it, so the activity closes instead of
                // navigating.
                if (null != url && url.contains("userId")) {
                    // Stores "1" under the Cnb preference before the success toast and finish.
                    ShareprefenceUtil.setCnb(FastIssueActivity.this,"1");
                    ToastUtils.toast(FastIssueActivity.this, "发布成功");
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public String onPageError(String url) {
                return "";
            }

            @Override
            public Map<String, String> onPageHeaders(String url) {
                return null;
            }
        });
        
        // The user id is appended as-is to the query string.
        mProgressBarWebView.loadUrl("http://203.0.113.1:8030/recovery/toRecovery?userId=" + getLoginInfo().getUserId());

        mHandlerNames.add("getAddress");
        mProgressBarWebView.registerHandlers(mHandlerNames, new JsHandler() {
            @Override
            public void OnHandler(String handlerName, String data, CallBackFunction function) {
                // Only "getAddress" is acted on, and data and function are ignored. The answer
                // reaches the page later through onActivityResult, not through the callback.
                if (handlerName.equals("getAddress")){
                    Intent intent = new Intent();
                    intent.setClass(FastIssueActivity.this,AddressManager.class);
                    // 259 is the request code that onActivityResult checks for.
                    startActivityForResult(intent,259);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the user backs out without choosing, so nothing is sent to the page.
        // resultCode is not checked.
        if (requestCode==259&&data!=null){
            AddressBean addressBean = (AddressBean) data.getSerializableExtra("data");
            String addressId = addressBean.getAddressId();
            String addressDesc = addressBean.getAddressDesc();
            String contactsName = addressBean.getContactsName();
            String contactsTel = addressBean.getContactsTel();
            // Example: id "12", description "Main St 5", name "Li" and tel "555" give "12,Main St
            // 5,Li,555". A null field turns into the text "null" through string concatenation.
            String s = addressId+","+addressDesc+","+contactsName+","+contactsTel;
            // 转义，防止地址内容破坏js字符串
            s = s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");

            // After escaping, an address such as O'Neil becomes O\'Neil, so it stays inside the
            // single-quoted JS argument.
            mProgressBarWebView.loadUrl("javascript:returnResult('"+s+"')");

        }
    }
}

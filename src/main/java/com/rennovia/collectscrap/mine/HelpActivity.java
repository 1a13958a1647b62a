/*
 * Shows the help centre as a web page. After the translucent status bar and title are set, a web
 * view with a progress bar gets a client that returns null page headers and an empty error string.
 * It then loads a fixed help page address.
 */
package com.rennovia.collectscrap.mine;

import android.os.Build;
import android.view.WindowManager;

import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.R;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.view.ProgressBarWebView;

import java.util.Map;

public class HelpActivity extends BaseActivity {
    private ProgressBarWebView mProgressBarWebView;

    @Override
    protected void initViewsAndEvents() {
        //设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true, true, false, false, false, R.drawable.left_arrow, "帮助中心", -1, "", "");
        mProgressBarWebView = (ProgressBarWebView) findViewById(R.id.login_progress_webview);
        mProgressBarWebView.setWebViewClient(new CustomWebViewClient(mProgressBarWebView.getWebView()) {
            @Override
            public Map<String, String> onPageHeaders(String url) {
                return null;
            }

            @Override
            public String onPageError(String url) {
                return "";
            }
        });
        mProgressBarWebView.loadUrl("http://203.0.113.10:8030/baseInfo/toHelp");

    }

    @Override
    protected int getContentViewId() {
        // Reuses the about-screen layout, which must contain the login_progress_webview view
        // looked up above.
        return R.layout.activity_about;
    }

}

/*
 * Screen that shows the web address passed in the "url" intent extra inside a ProgressBarWebView,
 * under a title bar set up by initTitle with a back-arrow icon and the lottery title. A
 * CustomWebViewClient subclass is installed before loadUrl, so it is already in place for the
 * first page request.
 */
package com.rennovia.collectscrap;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.view.ProgressBarWebView;

import java.util.Map;

public class LotteryActivity extends BaseActivity {
    private ProgressBarWebView mProgressBarWebView;
    private String url;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_lottery;
    }

    @Override
    protected void initViewsAndEvents() {
        // The translucent status flag exists only from API 19, hence the version guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true,true,false,false,false,R.drawable.left_arrow,
                "抽奖",-1,"","");
        // getStringExtra returns null when the starting Intent carries no "url" extra.
        url = getIntent().getStringExtra("url");
        mProgressBarWebView = (ProgressBarWebView) findViewById(R.id.login_progress_webview);
        mProgressBarWebView.setWebViewClient(new CustomWebViewClient(mProgressBarWebView.getWebView()) {
            @Override
            public Map<String, String> onPageHeaders(String url) {
                return null;
            }

            @Override
            public String onPageError(String failingUrl) {
                return "";
            }

        });
        mProgressBarWebView.loadUrl(url);
    }
}

/*
 * Shows a task's detail page in a ProgressBarWebView from the "url" Intent extra, with a back
 * arrow and title. Unlike the order page, its WebView client watches navigations: a URL containing
 * recover/toList closes this screen instead of loading, after a flag is saved through
 * ShareprefenceUtil.
 */
package com.rennovia.collectscrap.order;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.ShareprefenceUtil;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.view.ProgressBarWebView;

import java.util.Map;

public class TaskDetailActivity extends BaseActivity {
    private ProgressBarWebView mProgressBarWebView;
    private String url;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViewsAndEvents() {
        // A translucent status bar is only available from KitKat on; older versions skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true,true,false,false,false,R.drawable.left_arrow,
                "任务详情",-1,"","");
        url = getIntent().getStringExtra("url");
        mProgressBarWebView = (ProgressBarWebView) findViewById(R.id.login_progress_webview);
        mProgressBarWebView.setWebViewClient(new CustomWebViewClient(mProgressBarWebView.getWebView()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 接单后页面转到回收员的订单列表：回到首页并切到订单页
                if (url != null && url.contains("recover/toList")) {
                    // The flag is stored before finish, so it is already saved by the time this
                    // screen closes.
                    ShareprefenceUtil.setBL(TaskDetailActivity.this, "1");
                    finish();
                    // Returning true stops the WebView from loading that URL.
                    return true;
                }
                // Every other URL gets the library's default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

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

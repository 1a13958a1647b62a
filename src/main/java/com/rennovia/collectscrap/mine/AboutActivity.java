/*
 * Shows the about screen as a web page inside a progress-bar web view and lets that page open the
 * phone dialer. initViewsAndEvents sets up the title, attaches a web client, loads the page and
 * then registers a JavaScript bridge named getMobile, whose mobile method is the page's only way
 * to call back into the app.
 */
package com.rennovia.collectscrap.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.R;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.view.ProgressBarWebView;

import java.util.Map;

public class AboutActivity extends BaseActivity {
    private ProgressBarWebView mProgressBarWebView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViewsAndEvents() {
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //初始化标题
        initTitle(true, true,false, false,false, R.drawable.left_arrow,
              "关于我们", -1, "", "");

        mProgressBarWebView = (ProgressBarWebView) findViewById(R.id.login_progress_webview);
        // The anonymous client overrides both page hooks with empty results: an empty string on
        // page error and no extra headers.
        mProgressBarWebView.setWebViewClient(new CustomWebViewClient(mProgressBarWebView.getWebView()) {
            @Override
            public String onPageError(String failingUrl) {
                return "";
            }

            @Override
            public Map<String, String> onPageHeaders(String url) {
                return null;
            }
        });
//加载H5网页
        mProgressBarWebView.loadUrl("http://203.0.113.10:8030/baseInfo/toAbout");
       //js与外部交互
        mProgressBarWebView.getWebView().addJavascriptInterface(new AndroidtoJs(), "getMobile");


    }

    class AndroidtoJs {
        /**
         * The annotation is what exposes the method to page script on newer Android versions;
         * ACTION_DIAL only opens the dialer prefilled with "tel:" plus the given text, so a page
         * passing 123 shows 123 and nothing is dialed until the user acts.
         */
        @JavascriptInterface
        public void mobile(final String str) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + str);
            intent.setData(data);
            startActivity(intent);
        }
    }
}

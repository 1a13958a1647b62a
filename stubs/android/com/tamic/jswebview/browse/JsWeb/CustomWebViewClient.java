// Stand-in for the jswebview library's CustomWebViewClient: loads links with the caller's headers, shows its error page.
package com.tamic.jswebview.browse.JsWeb;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public abstract class CustomWebViewClient extends WebViewClient {
    private WebView mWebView;

    public CustomWebViewClient(WebView webView) {
        mWebView = webView;
    }

    public abstract Map<String, String> onPageHeaders(String url);

    public abstract String onPageError(String url);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Map<String, String> headers = onPageHeaders(url);
        if (headers != null) {
            mWebView.loadUrl(url, headers);
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String errorPage = onPageError(failingUrl);
        if (!TextUtils.isEmpty(errorPage)) {
            mWebView.loadUrl(errorPage);
        }
    }
}

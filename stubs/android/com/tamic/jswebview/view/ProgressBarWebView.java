// Stand-in for the jswebview library's ProgressBarWebView: a progress bar over a WebView with a JS bridge.
package com.tamic.jswebview.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tamic.jswebview.browse.CallBackFunction;
import com.tamic.jswebview.browse.JsWeb.JsHandler;

import java.util.List;

public class ProgressBarWebView extends FrameLayout {
    private WebView mWebView;
    private ProgressBar mProgressBar;

    public ProgressBarWebView(Context context) {
        this(context, null);
    }

    public ProgressBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebViewClient(WebViewClient client) {
        mWebView.setWebViewClient(client);
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /** The page calls jsBridge.callHandler(name, data, callbackId); only the names given here reach the handler. */
    public void registerHandlers(List<String> handlerNames, JsHandler handler) {
        mWebView.addJavascriptInterface(new JsBridge(handlerNames, handler), "jsBridge");
    }

    public class JsBridge {
        private final List<String> handlerNames;
        private final JsHandler handler;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        JsBridge(List<String> handlerNames, JsHandler handler) {
            this.handlerNames = handlerNames;
            this.handler = handler;
        }

        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            if (!handlerNames.contains(handlerName)) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.OnHandler(handlerName, data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            String s = answer == null ? "" : answer.replace("\\", "\\\\").replace("'", "\\'")
                                    .replace("\n", "\\n").replace("\r", "\\r");
                            mWebView.loadUrl("javascript:jsBridge.onCallback('" + callbackId + "', '" + s + "')");
                        }
                    });
                }
            });
        }
    }
}

/*
 * Shows the recovery order list in a progress-bar web view, using the same layout as
 * OrderFragment. Links whose URL contains toOrder open OrderDetailActivity_hs with that URL; other
 * links use the library client's default handling. The page may call getMobile.mobile(number) to
 * open the phone dialer. Unlike OrderFragment, resuming does not reload the page.
 */
package com.rennovia.collectscrap.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rennovia.collectscrap.BaseFragment;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.ShareprefenceUtil;
import com.rennovia.collectscrap.order.OrderDetailActivity_hs;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.view.ProgressBarWebView;

import java.util.Map;

public class OrderFragment_hs extends BaseFragment {
    private ProgressBarWebView mProgressBarWebView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_order, null);
        initView(view);
        return view;
    }

    private void initView(View view) {

        mProgressBarWebView=(ProgressBarWebView)view.findViewById(R.id.login_progress_webview);
        mProgressBarWebView.setWebViewClient(new CustomWebViewClient(mProgressBarWebView.getWebView()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A null url falls to the default branch; a match returns true, so the list page
                // is not replaced by the order page.
                if(url!=null && url.contains("toOrder"))
                {
                    Intent intent=new Intent();
                    intent.setClass(getActivity(),OrderDetailActivity_hs.class);
                    intent.putExtra("url",url);
                    startActivity(intent);
                    return true;
                }
                else
                {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public Map<String, String> onPageHeaders(String url) {
                return null;
            }

            @Override
            public String onPageError(String errorUrl) {
                return "";
            }
        });
        // Only the userId query value changes per user, and it comes from the stored login UID.
        mProgressBarWebView.loadUrl("http://203.0.113.10:8030/recover/toList?userId="+ShareprefenceUtil.getLoginUID(getActivity()));
        mProgressBarWebView.getWebView().addJavascriptInterface(new AndroidtoJs(),"getMobile");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    class AndroidtoJs {
        @JavascriptInterface
        public void mobile(String js) {
            // Whatever string the page passes follows tel: unchanged, so a page call with 12345
            // opens the dialer prefilled with 12345.
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + js));
            startActivity(phoneIntent);

        }
    }
}

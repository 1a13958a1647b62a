/*
 * Shows a web page in a ProgressBarWebView, set up with a CustomWebViewClient and loaded once when
 * the view is created, with the stored login UID appended as the userId query parameter.
 */
package com.rennovia.collectscrap.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennovia.collectscrap.BaseFragment;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.ShareprefenceUtil;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.view.ProgressBarWebView;

import java.util.Map;

public class LotteryFragment extends BaseFragment{


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_lottery;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lottery, null);
        initView(view);
        return view;
    }
    private ProgressBarWebView mProgressBarWebView;
    private void initView(View view) {
        mProgressBarWebView = (ProgressBarWebView) view.findViewById(R.id.login_progress_webview);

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
        // The UID is read only here, so a change of login reaches this page only once the
        // fragment's view is created again.
        mProgressBarWebView.loadUrl("http://203.0.113.10:8030/baseInfo/toLucky?userId=" + ShareprefenceUtil.getLoginUID(getActivity()));
    }

    /**
     * Resume does not reload the page, unlike the other fragments, which refetch here.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}

/*
 * Invitation screen that loads the user's invite page in a ProgressBarWebView and shares a fixed
 * register link through the Umeng share library. Tapping the title's right icon builds a
 * bottom-sheet dialog whose two rows call click with their view. click picks the WEIXIN or
 * WEIXIN_CIRCLE platform, stops with a tip if that app is not installed, and otherwise calls
 * share. share wraps shareUrl, label and desc in a UMWeb with the logo as thumbnail and reports
 * progress to mUMShareListener. mShareAPI is obtained in initViewsAndEvents and released in
 * onDestroy.
 */
package com.rennovia.collectscrap.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.R;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.view.ProgressBarWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

/**
 * <pre>
 *     desc   : 邀请有奖分享
 * </pre>
 */
public class ShareActivity extends BaseActivity {
    private ProgressBarWebView mProgressBarWebView;
    private UMShareAPI mShareAPI = null;
    /**
     * Set by click just before share; it stays null until a dialog row is tapped.
     */
    private SHARE_MEDIA platform = null;
    /**
     * Link sent in every share; it is set once in initViewsAndEvents and stays empty until then.
     */
    private String shareUrl = "";
    private String desc = "和我一起来玩吧";
    private String label = "收废宝";
    private Dialog dialog;
    private ImageView right_iv;

    @Override
    protected int getContentViewId() {
        // Reuses the about-screen layout, which has to provide login_progress_webview and right_iv
        // for the findViewById calls below.
        return R.layout.activity_about;
    }

    @Override
    protected void initViewsAndEvents() {
        // Obtained first, because click and onDestroy both call methods on mShareAPI.
        mShareAPI = UMShareAPI.get(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            /**透明状态栏**/
            this.getWindow().addFlags(
                WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS );
        }
        initTitle(true, true,true, false, false, R.drawable.left_arrow, "邀请有奖", R.drawable.share, "", "");

        // The invite code is a fixed value, so every user shares the same register link.
        shareUrl = "http://203.0.113.10:8030/baseInfo/toRegister?inviteCode=" + "000000";

        //  加载并显示一个系统内置的 ProgressBar，以下是 ProgressBarWebView 的相关操作过程．
        mProgressBarWebView = (ProgressBarWebView) findViewById(R.id.login_progress_webview);
        // These overrides give the client an empty string on page errors and no extra headers for
        // any URL.
        mProgressBarWebView.setWebViewClient(new CustomWebViewClient( mProgressBarWebView.getWebView() ) {
            @Override
            public String onPageError(String failingUrl) {
                return "";
            }

            @Override
            public Map<String, String> onPageHeaders(String url) {
                return null;
            }
        });
        // Unlike the shared link, the page shown here carries the logged-in user's id, so
        // getLoginInfo() must not return null.
        final String mUrl = "http://203.0.113.10:8030/baseInfo/toInvite?userId=" + getLoginInfo().getUserId();
        mProgressBarWebView.loadUrl(mUrl);


        right_iv = (ImageView) findViewById(R.id.right_iv);
        right_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and kept in the dialog field; its views are
                // looked up in onCreate, which runs when the dialog is first shown.
                dialog = new Dialog(mContext, AlertDialog.THEME_HOLO_LIGHT) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        setContentView(R.layout.item_dialog_school_info);
                        Window window = this.getWindow();
                        WindowManager.LayoutParams wl = window.getAttributes();/*设置dialog宽度*/
                        // Assigning flags replaces every window flag with FLAG_DIM_BEHIND alone,
                        // and a dimAmount of 0.5 darkens the screen behind the sheet by half.
                        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        wl.dimAmount = 0.5f;

                        window.setGravity(Gravity.BOTTOM);
                        window.setAttributes(wl);
                        // setLayout after setAttributes stretches the sheet across the full width
                        // while it keeps its own height, and the gravity above pins it to the
                        // bottom.
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        window.setWindowAnimations(R.style.dialogWindowAnim);  /*设置Dialog弹出和消失的动画*/
                        setCanceledOnTouchOutside(true); /*设置dialog点击外面消失*/

                        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });

                        findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // click runs before dismiss, so the install check and the share
                                // start while the dialog is still attached.
                                click(v);
                                dismiss();
                            }
                        });

                        findViewById(R.id.ll_friend).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                click(v);
                                dismiss();
                            }
                        });


                    }

                    @Override
                    public boolean onTouchEvent(@NonNull MotionEvent event) {
                        // Touches that none of the dialog's views consume, including those outside
                        // it, reach this method, and every one of them closes the dialog.
                        dismiss();
                        return true;
                    }
                };
                dialog.show();
            }
        });


    }


    /**
     * Passes the saved state to Umeng's fetchAuthResultWithBundle after super.onCreate; all four
     * callbacks are empty, so any result delivered is ignored.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMShareAPI.get(mContext).fetchAuthResultWithBundle(this, savedInstanceState, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }


    /**
     * Returning from a case skips share, so no share starts when the chosen app is not installed.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.ll_wx:
                platform = SHARE_MEDIA.WEIXIN;
                if (!mShareAPI.isInstall((Activity) mContext, platform)) {
                    tip(getResources().getString(R.string.no_install_wx));
                    return;
                }
                break;
            case R.id.ll_friend:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                if (!mShareAPI.isInstall((Activity) mContext, platform)) {
                    tip(getResources().getString(R.string.no_install_wx));
                    return;
                }
                break;
        }
        share(platform);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share API obtained in initViewsAndEvents, after the base class has done its
        // own teardown.
        mShareAPI.release();
    }

    /**
     * The callbacks drive the inherited progressDialog: every end state dismisses it, and only a
     * successful share shows a tip.
     */
    private UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // onStart only clears the dialog's message and does not show the dialog.
            progressDialog.setMessage("");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            progressDialog.dismiss();
            tip("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            progressDialog.dismiss();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            progressDialog.dismiss();

        }
    };

    private void share(SHARE_MEDIA platform) {
        UMImage umImage = new UMImage(mContext, R.drawable.logo);
        UMImage image = new UMImage(mContext, R.drawable.logo);
        umImage.setThumb(image);
        // PNG compression is set on image, the object attached both to the share and as the web
        // thumbnail.
        image.compressFormat = Bitmap.CompressFormat.PNG;
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(label);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(desc);//描述
        // The action carries two media, the plain logo image and the web link, and the platform
        // comes from click.
        new ShareAction(this)
                .setPlatform(platform)
                .withMedia(image)
                .withMedia(web)
                .setCallback(mUMShareListener)
                .share();
    }
}

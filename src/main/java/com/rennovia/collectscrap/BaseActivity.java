/*
 * Shared base for the app's screens: onCreate sets the layout a subclass names, builds a Volley
 * queue and a progress dialog, then hands over to initViewsAndEvents. Subclasses send requests
 * through request, show messages with tip, fill the common title bar with initTitle, and keep the
 * login record in SharedPreferences through saveLoginInfo and getLoginInfo. Runtime permissions go
 * through requestRuntimePermission, whose listener is held in a field until
 * onRequestPermissionsResult answers for request code 1.
 */
package com.rennovia.collectscrap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.rennovia.collectscrap.bean.LoginBean;
import com.rennovia.collectscrap.listener.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    protected ProgressDialog progressDialog;
    protected RequestQueue mQueue;
    protected Context mContext;

    protected Gson mGson = new Gson();

    protected ImageView left_iv;
    protected ImageView right_iv;

    /**
     * Only the listener from the latest requestRuntimePermission call is kept, so an earlier
     * pending request reports to the newer listener.
     */
    private PermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initViewsAndEvents runs, so subclasses can look up their
        // views there; the queue and dialog also exist by then.
        setContentView(getContentViewId());
        mContext = this;
        mQueue = Volley.newRequestQueue(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(true);
        initViewsAndEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            // Stopping the queue ends its dispatchers when the screen goes away.
            mQueue.stop();
        }
    }

    /**
     * Layout resource passed to setContentView in onCreate.
     */
    protected abstract int getContentViewId();

    /**
     * Called once at the end of onCreate, after the layout, queue and dialog exist.
     */
    protected abstract void initViewsAndEvents();

    /**
     * 标题栏（@layout/layout_title），资源为 -1 时不设图片
     */
    protected void initTitle(boolean showLeftIv, boolean showTitle, boolean showRightIv, boolean showLeftTv,
                             boolean showRightTv, int leftIvRes, String title, int rightIvRes,
                             String leftText, String rightText) {
        left_iv = (ImageView) findViewById(R.id.left_iv);
        right_iv = (ImageView) findViewById(R.id.right_iv);
        TextView left_tv = (TextView) findViewById(R.id.left_tv);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        TextView right_tv = (TextView) findViewById(R.id.right_tv);

        left_iv.setVisibility(showLeftIv ? View.VISIBLE : View.GONE);
        // -1 leaves whatever image the layout already gives the icon; a resource is applied only
        // when the icon is shown.
        if (showLeftIv && leftIvRes != -1) {
            left_iv.setImageResource(leftIvRes);
        }
        right_iv.setVisibility(showRightIv ? View.VISIBLE : View.GONE);
        if (showRightIv && rightIvRes != -1) {
            right_iv.setImageResource(rightIvRes);
        }
        title_tv.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        // Texts are set even when the view is hidden, so a later setVisibility shows the given
        // text.
        title_tv.setText(title);
        left_tv.setVisibility(showLeftTv ? View.VISIBLE : View.GONE);
        left_tv.setText(leftText);
        right_tv.setVisibility(showRightTv ? View.VISIBLE : View.GONE);
        right_tv.setText(rightText);

        // The left icon always closes this screen, whatever image it shows.
        left_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void requestRuntimePermission(String[] permissions, PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        // Collects only permissions not yet granted; e.g. asking for CAMERA and STORAGE with
        // CAMERA already granted requests just STORAGE.
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            // Request code 1 ties the answer to onRequestPermissionsResult, which ignores other
            // codes.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            // With nothing to ask, onGranted runs at once, inside this call.
            permissionListener.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty result array, which Android delivers when the request is interrupted, calls
            // neither onGranted nor onDenied.
            if (grantResults.length > 0) {
                List<String> deniedPermissions = new ArrayList<>();
                // grantResults and permissions are parallel arrays, so index i pairs a result with
                // its permission.
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                    String permission = permissions[i];
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission);
                    }
                }
                // onDenied receives only the refused permissions, e.g. [STORAGE] when CAMERA was
                // allowed.
                if (deniedPermissions.isEmpty()) {
                    permissionListener.onGranted();
                } else {
                    permissionListener.onDenied(deniedPermissions);
                }
            }
        }
    }

    protected void tip(String msg) {
        // TextUtils.isEmpty covers both null and the empty string, so neither shows a toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unchecked cast: a wrong T surfaces as ClassCastException where the result is assigned, not
     * here.
     */
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    protected <T extends Activity> void readGo(Class<T> activity) {
        Intent intent = new Intent(mContext, activity);
        startActivity(intent);
    }

    protected void request(StringRequest req) {
        // Requests are dropped without notice if the queue was never created.
        if (mQueue != null) {
            mQueue.add(req);
        }
    }

    /**
     * 隐藏加载框
     */
    protected void hideDialog() {
        // Dismisses only while showing, so calling it twice or before the dialog was shown does
        // nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 登录信息以 JSON 存在 "XIYA" 的 "LOGININFO" 下（BaseFragment 从这里读），传 null 即清除
     */
    protected void saveLoginInfo(LoginBean bean) {
        SharedPreferences.Editor editor = getSharedPreferences("XIYA", Context.MODE_PRIVATE).edit();
        if (bean == null) {
            editor.remove("LOGININFO");
        } else {
            editor.putString("LOGININFO", mGson.toJson(bean));
        }
        // commit writes synchronously, so a getLoginInfo call right after sees the new value.
        editor.commit();
    }

    protected LoginBean getLoginInfo() {
        String LOGININFO = getSharedPreferences("XIYA", Context.MODE_PRIVATE).getString("LOGININFO", "");
        // Gson rebuilds the LoginBean from the stored JSON, using the empty default when nothing
        // was saved.
        LoginBean bean = mGson.fromJson(LOGININFO, LoginBean.class);
        return bean;
    }
}

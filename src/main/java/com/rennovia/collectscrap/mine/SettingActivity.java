/*
 * Settings screen whose rows open the account-safety and address screens, dial a fixed service
 * number, show a confirm dialog for clearing data, or log the user out. initViewsAndEvents makes
 * this activity the click listener of every row, and onClick dispatches on the view id. Logging
 * out clears the saved login and the stored uid, user type and mobile. It then finishes the main
 * and home activities through their static instances and starts the login screen before finishing
 * itself.
 */
package com.rennovia.collectscrap.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.obsessive.library.widgets.dialog.CustomDialog;
import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.HomeActivity;
import com.rennovia.collectscrap.MainActivity;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.ShareprefenceUtil;
import com.rennovia.collectscrap.login.LoginActivity;

/**
 * <pre>
 *     desc   : 基本设置
 * </pre>
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout mine_clear_data;
    private LinearLayout account_sec;
    /**
     * Despite its id, this row opens AddressManager in onClick.
     */
    private LinearLayout mine_firmware_update;
    private LinearLayout mine_contract_us;
    private TextView login_out;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViewsAndEvents() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // 透明状态栏
            this.getWindow().addFlags(
                    WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS );
        }
        initTitle(true, true, false, false, false, R.drawable.left_arrow, "设置", -1, "", "");

        mine_clear_data = (LinearLayout) findViewById(R.id.mine_clear_data);
        mine_clear_data.setOnClickListener(this);
        account_sec = (LinearLayout) findViewById(R.id.account_sec);
        account_sec.setOnClickListener(this);
        mine_firmware_update = (LinearLayout) findViewById(R.id.mine_firmware_update);
        mine_contract_us = (LinearLayout) findViewById(R.id.mine_contract_us);
        mine_firmware_update.setOnClickListener(this);
        mine_contract_us.setOnClickListener(this);
        login_out = (TextView)findViewById(R.id.login_out);
        login_out.setOnClickListener(this);


    }

    /**
     * Kept in a field so that the button listeners, created inside the constructor call, can reach
     * and dismiss the dialog; each call to showClearCash replaces it with a new dialog.
     */
    private CustomDialog showClearCash = null;
    private void showClearCash() {
        showClearCash = new CustomDialog(this, "提示",
                "确定清除，清除后将不再恢复!", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners run only after the dialog has been shown, when the field is set;
                // the isShowing check avoids dismissing a dialog that has already closed.
                if (showClearCash != null && showClearCash.isShowing()) {
                    showClearCash.dismiss();
                }
                Toast.makeText(SettingActivity.this,"开始清理...",Toast.LENGTH_SHORT).show();
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showClearCash != null && showClearCash.isShowing()) {
                    showClearCash.dismiss();
                }
            }
        });
        // A fresh dialog is built on every tap, so this check looks at the new instance, not an
        // earlier one.
        if (showClearCash != null && !showClearCash.isShowing()) {
            showClearCash.show();
        }
    }




    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.mine_clear_data:
                showClearCash();
                break;

            case R.id.account_sec:
                readGo(AcountSafety.class);
                break;

            case R.id.mine_firmware_update:
                readGo(AddressManager.class);
                break;
            case R.id.mine_contract_us:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed and the user still has to press call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "400-555-0100"); //电话号码
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.login_out:
                // saveLoginInfo(null) drops the saved login object, and the three preference
                // values are reset to empty strings rather than removed.
                saveLoginInfo(null);
                ShareprefenceUtil.setLoginUID(this,"");
                ShareprefenceUtil.setUserType(this,"");
                ShareprefenceUtil.setMobile(this,"");
                // The static instances are null when those activities were never created, hence
                // the checks; finishing them stops back navigation from reaching logged-in screens
                // once login opens.
                if (MainActivity.instances != null){
                    MainActivity.instances.finish();
                }
                if (HomeActivity.instances != null){
                    HomeActivity.instances.finish();
                }
                // The login screen is started before this activity finishes, so the app still has
                // a screen to show.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            default:
                break;
        }
    }
}

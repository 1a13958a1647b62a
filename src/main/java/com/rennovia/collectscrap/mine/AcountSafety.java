/*
 * Account and security menu with two rows, each handing off to its own screen through the base
 * class's readGo. The activity is the click listener for both rows, and onClick picks the target
 * screen by view id.
 */
package com.rennovia.collectscrap.mine;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.R;

public class AcountSafety extends BaseActivity implements View.OnClickListener {
    private LinearLayout mine_firmware_update;
    private LinearLayout account_sec;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_safety;
    }

    @Override
    protected void initViewsAndEvents() {
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //初始化标题
        initTitle(true, true,false, false,false, R.drawable.left_arrow,
              "账号与安全", -1, "", "");
        //修改手机号码
        account_sec = (LinearLayout) findViewById(R.id.account_sec);
        account_sec.setOnClickListener(this);
        // 修改登录密码
        mine_firmware_update = (LinearLayout) findViewById(R.id.mine_firmware_update);
        mine_firmware_update.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the two registered row ids are matched and any other id does nothing; note that the
        // row with id mine_firmware_update opens the password change screen.
        switch (v.getId()) {
            case R.id.account_sec:
                readGo(ChangePhoneActivity.class);
                break;
            case R.id.mine_firmware_update:
                readGo(ChangePwdActivity.class);
                break;

        }

    }

}

/*
 * Lets the user pick a role before registering and routes to the next step. Tapping img_1 or img_2
 * changes both images' backgrounds and sets role to "1" or "2". The button then opens BindActivity
 * when a login UID is already stored, as after a WeChat login without a mobile, or Regis_1
 * otherwise; it passes role as the "type" extra and finishes this screen.
 */
package com.rennovia.collectscrap.login;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.ShareprefenceUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Button btnLogin;
    private ImageView img_1, img_2;
    private LinearLayout ll_intro;
    /**
     * Defaults to "1", so pressing the button without tapping either image registers with role
     * "1".
     */
    private String role = "1";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_regis;
    }

    @Override
    protected void initViewsAndEvents() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true, true, false, false, false, R.drawable.left_arrow, "注册",
                -1, "", "");

        img_1 = (ImageView) findViewById(R.id.img_1);

        img_2 = (ImageView) findViewById(R.id.img_2);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        ll_intro = (LinearLayout) findViewById(R.id.ll_intro);

        btnLogin.setOnClickListener(this);
        img_1.setOnClickListener(this);
        img_2.setOnClickListener(this);
        ll_intro.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // 已登录则去绑定手机号，否则去注册

                if (!ShareprefenceUtil.getLoginUID(this).equals("")) {

                    Intent intent = new Intent();
                    intent.setClass(this, BindActivity.class);
                    // Both targets receive role in the "type" extra; Regis_1 sends it to the
                    // server as userType.
                    intent.putExtra("type", role);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, Regis_1.class);
                    intent.putExtra("type", role);
                    startActivity(intent);
                }

                finish();
                break;
            case R.id.img_1:
                // Both backgrounds change together, so the images reflect the role last tapped.
                img_1.setBackgroundResource(R.drawable.pt_1);
                img_2.setBackgroundResource(R.drawable.huishou);
                role = "1";
                break;
            case R.id.img_2:
                img_1.setBackgroundResource(R.drawable.pt);
                img_2.setBackgroundResource(R.drawable.huishou_1);
                role = "2";
                break;
            case R.id.ll_intro:
                // Opens without finishing, so Back returns here with the chosen role kept.
                readGo(IntroduceActivity.class);
                break;
            default:
                break;
        }

    }

}

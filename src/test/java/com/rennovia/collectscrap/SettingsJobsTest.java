/*
 * Drives the invite and share screen, the settings screen with its account-safety, phone and
 * password flows, the web information pages and the login preferences under Robolectric, checking
 * both what the UI shows and the records the backend keeps. Each test that needs a user first
 * calls TestBackend.loggedIn, which registers a fresh mobile number and writes the login
 * preferences, so activities built afterwards read that user on creation. Server answers arrive on
 * the main looper, so steps that wait on the server go through TestBackend.await, while checks
 * refused on the device are asserted right after the click. The private helpers click inside the
 * latest dialog, follow started intents into new activities, type into fields and read the URL a
 * page's WebView was given.
 */
package com.rennovia.collectscrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.rennovia.collectscrap.bean.LoginBean;
import com.rennovia.collectscrap.login.IntroduceActivity;
import com.rennovia.collectscrap.login.LoginActivity;
import com.rennovia.collectscrap.mine.AboutActivity;
import com.rennovia.collectscrap.mine.AcountSafety;
import com.rennovia.collectscrap.mine.AddressManager;
import com.rennovia.collectscrap.mine.ChangePhoneActivity;
import com.rennovia.collectscrap.mine.ChangePwdActivity;
import com.rennovia.collectscrap.mine.HelpActivity;
import com.rennovia.collectscrap.mine.SettingActivity;
import com.rennovia.collectscrap.mine.ShareActivity;
import com.tamic.jswebview.view.ProgressBarWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import scrapserver.BackendServer;

/** Jobs 19-21 (invite and share, settings, information pages) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Robolectric's application context; preferences written through it are the ones read by the
     * activities built later in the same test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Prefix of every page URL asserted here. The shadow WebView only records what it was asked to
     * load, so no page is fetched.
     */
    private static final String URL = "http://203.0.113.10:8030/baseInfo/";

    @Test
    public void inviteAndShareToWeChat() {
        // The user is registered and logged in first because the share page builds its invite URL
        // from the stored user id.
        LoginBean me = TestBackend.loggedIn(ctx, "1");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals(URL + "toInvite?userId=" + me.getUserId(), loadedUrl(share));

        // The right-hand icon opens the share sheet; tap then clicks inside whichever dialog was
        // shown last.
        share.findViewById(R.id.right_iv).performClick();
        tap(R.id.ll_wx);
        // With no com.tencent.mm package installed, choosing that row only toasts and starts no
        // activity.
        assertEquals(share.getString(R.string.no_install_wx), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        // Installing a bare PackageInfo into the shadow package manager is enough for the
        // installed check to pass; the sheet is opened anew and tap picks the newest dialog.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        shadowOf(ctx.getPackageManager()).installPackage(wx);
        share.findViewById(R.id.right_iv).performClick();
        Dialog sheet = tap(R.id.ll_wx);
        // The share goes out as an ACTION_SEND intent aimed at that package, with the invite text
        // in EXTRA_TEXT.
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The message argument is the text itself, so a failure prints what was actually sent.
        assertTrue(text, text.contains(URL + "toRegister?inviteCode=000000")
                && text.contains("收废宝") && text.contains("和我一起来玩吧"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void settingsAccountSafetyAndLogOut() {
        LoginBean me = TestBackend.loggedIn(ctx, "1");
        // The server's own record of this user; later checks read its mobile and pwd fields after
        // the server has changed them.
        BackendServer.User user = TestBackend.server().userById(me.getUserId());
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();

        set.findViewById(R.id.mine_clear_data).performClick();
        // The clear-data confirmation is the latest dialog, and clickText finds its confirm button
        // by text, giving false when no such button exists.
        Dialog clear = ShadowDialog.getLatestDialog();
        assertTrue(clickText(clear.getWindow().getDecorView(), "确定"));
        assertEquals("开始清理...", ShadowToast.getTextOfLatestToast());
        assertFalse(clear.isShowing());

        set.findViewById(R.id.account_sec).performClick();
        // start checks that the intent targets AcountSafety and builds that activity from the same
        // intent.
        Activity safety = start(shadowOf(set).getNextStartedActivity(), AcountSafety.class);
        // Layouts reuse ids: in AcountSafety account_sec leads to the phone change and
        // mine_firmware_update to the password change, while in SettingActivity
        // mine_firmware_update opens AddressManager.
        safety.findViewById(R.id.account_sec).performClick();
        Activity phone = start(shadowOf(safety).getNextStartedActivity(), ChangePhoneActivity.class);
        String mobile = TestBackend.newMobile();
        type(phone, R.id.editPhone, mobile);
        // Asking for a code makes the server store one for this mobile; await pumps the looper
        // until it appears, and the test types exactly that code.
        phone.findViewById(R.id.tvCode).performClick();
        TestBackend.await(() -> TestBackend.server().checkCode(mobile) != null);
        type(phone, R.id.edt_code, TestBackend.server().checkCode(mobile));
        phone.findViewById(R.id.btnLogin).performClick();
        // The activity finishing shows the server accepted the change, after which the user record
        // holds the new mobile.
        TestBackend.await(phone::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, user.mobile);

        safety.findViewById(R.id.mine_firmware_update).performClick();
        Activity pwd = start(shadowOf(safety).getNextStartedActivity(), ChangePwdActivity.class);
        // The old password matches the one loggedIn registered but the two new ones differ, so the
        // submit is refused on the device and the toast is checked without waiting.
        type(pwd, R.id.edt_1, "123456");
        type(pwd, R.id.edt_2, "654321");
        type(pwd, R.id.edt_3, "654312");
        pwd.findViewById(R.id.btnLogin).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // Clears the recorded toasts so the next assertion reads only what the second submit
        // shows.
        ShadowToast.reset();
        type(pwd, R.id.edt_3, "654321");
        pwd.findViewById(R.id.btnLogin).performClick();
        TestBackend.await(pwd::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the password in the same hashed form TestBackend.md5 produces.
        assertEquals(TestBackend.md5("654321"), user.pwd);

        set.findViewById(R.id.mine_firmware_update).performClick();
        assertEquals(AddressManager.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        set.findViewById(R.id.mine_contract_us).performClick();
        // Contacting support opens the dialer with a tel URI rather than placing a call.
        Intent dial = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());

        // MainActivity and HomeActivity are built so logout can be seen finishing them too; the
        // empty loop below then drains the intents SettingActivity has started, so the last check
        // reads the one logout starts.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        while (shadowOf(set).getNextStartedActivity() != null) ;
        set.findViewById(R.id.login_out).performClick();
        // Logout removes the saved login bean and blanks the id, type and mobile; the joined
        // string is empty only if all three are empty strings, since a null would appear as the
        // text null.
        assertFalse(ctx.getSharedPreferences("XIYA", Context.MODE_PRIVATE).contains("LOGININFO"));
        assertEquals("", ShareprefenceUtil.getLoginUID(ctx) + ShareprefenceUtil.getUserType(ctx) + ShareprefenceUtil.getMobile(ctx));
        assertTrue(main.isFinishing() && home.isFinishing() && set.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void informationPages() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(URL + "toAbout", loadedUrl(about));
        // The page's JavaScript object is found by its registered name and its mobile method
        // called by reflection, as the page script would call it; setAccessible lets the call
        // through even when the class is not public.
        Object js = shadowOf(webView(about)).getJavascriptInterface("getMobile");
        Method mobile = js.getClass().getMethod("mobile", String.class);
        mobile.setAccessible(true);
        mobile.invoke(js, "4005550100");
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number handed over by the page becomes the tel URI of a dial intent unchanged.
        assertEquals("tel:4005550100", dial.getDataString());

        // The help and role introduction pages only load their fixed URLs.
        assertEquals(URL + "toHelp", loadedUrl(Robolectric.buildActivity(HelpActivity.class).setup().get()));
        assertEquals(URL + "toRoleExplanation", loadedUrl(Robolectric.buildActivity(IntroduceActivity.class).setup().get()));
    }

    @Test
    public void serverRefusalsAreToastedAndChangeNothing() {
        LoginBean me = TestBackend.loggedIn(ctx, "1");
        BackendServer.User user = TestBackend.server().userById(me.getUserId());
        String oldPwd = user.pwd;
        Activity pwd = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // The registered password is 123456, so 999999 as the old password is refused by the
        // server, whose error text is toasted.
        type(pwd, R.id.edt_1, "999999");
        type(pwd, R.id.edt_2, "654321");
        type(pwd, R.id.edt_3, "654321");
        pwd.findViewById(R.id.btnLogin).performClick();
        TestBackend.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(oldPwd, user.pwd);
        // A refused change leaves the record untouched and the screen open.
        assertFalse(pwd.isFinishing());

        Activity phone = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        String mobile = TestBackend.newMobile();
        type(phone, R.id.editPhone, mobile);
        phone.findViewById(R.id.tvCode).performClick();
        TestBackend.await(() -> TestBackend.server().checkCode(mobile) != null);
        // Types a code sure to differ from the stored one: if the server holds 000000 the test
        // types 111111, otherwise 000000.
        type(phone, R.id.edt_code, "000000".equals(TestBackend.server().checkCode(mobile)) ? "111111" : "000000");
        phone.findViewById(R.id.btnLogin).performClick();
        TestBackend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(me.getMobile(), user.mobile);
        assertFalse(phone.isFinishing());
    }

    @Test
    public void changePwdChecksEmptyFieldsInOrder() {
        TestBackend.loggedIn(ctx, "1");
        Activity pwd = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        String[] tips = {"请输入原始密码", "请输入新密码", "请再次输入新密码"};
        int[] fields = {R.id.edt_1, R.id.edt_2, R.id.edt_3};
        // Each round submits, expects the prompt for the first empty field, then fills it; round 0
        // sees all three empty and round 2 only edt_3, so the prompts must come in field order.
        for (int i = 0; i < 3; i++) {
            pwd.findViewById(R.id.btnLogin).performClick();
            assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
            type(pwd, fields[i], "123456");
        }
    }

    @Test
    public void preferencesKeepTheirFilesAndDefaults() {
        // On fresh preferences getCityFirst defaults to true and the other four flags to false.
        assertTrue(ShareprefenceUtil.getCityFirst(ctx));
        assertFalse(ShareprefenceUtil.getIsFirst(ctx) || ShareprefenceUtil.getIsLogin(ctx)
                || ShareprefenceUtil.getRCityFirst(ctx) || ShareprefenceUtil.getState(ctx));
        ShareprefenceUtil.setLocation(ctx, "30.1,120.2");
        ShareprefenceUtil.setLocation_city(ctx, "杭州市");
        ShareprefenceUtil.setIntegralCode(ctx, "A1");
        ShareprefenceUtil.setLoginUID(ctx, "u1");
        // Clearing the login_sp_label file wipes only the login id; location, city and integral
        // code survive, so they live in other preference files.
        ctx.getSharedPreferences("login_sp_label", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("", ShareprefenceUtil.getLoginUID(ctx));
        assertEquals("30.1,120.2", ShareprefenceUtil.getLocation(ctx));
        assertEquals("杭州市", ShareprefenceUtil.getLocation_city(ctx));
        assertEquals("A1", ShareprefenceUtil.getIntegralCode(ctx));
    }

    /**
     * Clicks a view inside the latest shown dialog and returns that dialog so callers can check
     * whether it closed.
     */
    private static Dialog tap(int id) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(id).performClick();
        return sheet;
    }

    /**
     * Fails unless the intent targets the expected class, then builds that activity with the
     * intent so its extras reach it.
     */
    private static Activity start(Intent intent, Class<? extends Activity> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static WebView webView(Activity a) {
        // The layout's ProgressBarWebView wraps the WebView that the shadow methods need.
        return ((ProgressBarWebView) a.findViewById(R.id.login_progress_webview)).getWebView();
    }

    private static String loadedUrl(Activity a) {
        return shadowOf(webView(a)).getLastLoadedUrl();
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals text exactly;
     * answers what performClick answers, and false when no Button matches.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}

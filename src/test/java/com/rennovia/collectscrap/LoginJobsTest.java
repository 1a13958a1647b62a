/*
 * Runs the login-side jobs under Robolectric against a server that TestBackend starts before each
 * test: the guide, password and WeChat login, registration, binding and password reset. Further
 * tests cover the input checks and server refusals these screens share. Helpers type into fields,
 * tap buttons and then wait with TestBackend.await until the progress dialog closes or the request
 * queue reports a finished request. Tests then read started intents, toasts and the server's
 * stored users, and getCode reads each check code back from the server.
 */
package com.rennovia.collectscrap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.collectscrap.bean.LoginBean;
import com.rennovia.collectscrap.login.*;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import scrapserver.BackendServer;

/** Jobs 1-6 (start, password and WeChat login, register, bind, forgotten password) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private BackendServer server;
    private android.app.Application app;

    @Before
    public void setUp() {
        // The returned server is used to read stored users, check codes and password hashes.
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void start_lastGuidePageSwipedLeftOpensLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // A left swipe on the first page only turns the page, so nothing starts.
        swipeLeft(pager);
        assertNull("only the last page leads on", shadowOf(guide).getNextStartedActivity());
        // Page index 3 is the fourth and last page; a left swipe there opens login, stores true
        // for IsFirst and finishes the guide.
        pager.setCurrentItem(3, false);
        swipeLeft(pager);
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShareprefenceUtil.getIsFirst(app));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void passwordLogin_storesUserAndOpensMainScreen() {
        String mobile = TestBackend.newMobile();
        // Registers directly on the server with user type 1, then logs in through the screen.
        LoginBean user = TestBackend.register(mobile, "pw1234", "1");
        LoginActivity login = login(mobile, "pw1234");
        assertStarted(MainActivity.class);
        assertEquals(user.getUserId(), ShareprefenceUtil.getLoginUID(app));
        assertEquals("1", ShareprefenceUtil.getUserType(app));
        assertEquals(mobile, ShareprefenceUtil.getMobile(app));
        // Login also stores the mobile as the push alias and the whole LoginBean as JSON under
        // XIYA/LOGININFO.
        assertEquals(mobile, app.getSharedPreferences("jpush_alias", 0).getString("alias", null));
        LoginBean saved = new Gson().fromJson(app.getSharedPreferences("XIYA", 0).getString("LOGININFO", ""), LoginBean.class);
        assertEquals(user.getUserId(), saved.getUserId());
        assertTrue(login.isFinishing());

        // A type 2 user lands on HomeActivity instead of MainActivity.
        String recycler = TestBackend.newMobile();
        TestBackend.register(recycler, "pw1234", "2");
        login(recycler, "pw1234");
        assertStarted(HomeActivity.class);
    }

    @Test
    public void weChatLogin_newUserGoesToRegisterThenBind() {
        weChatLogin();
        // A WeChat login creates a server user with an empty mobile, which is why registration and
        // binding follow it.
        assertEquals("", server.userById(ShareprefenceUtil.getLoginUID(app)).mobile);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.btnLogin).performClick();
        Intent bind = assertStarted(BindActivity.class);
        assertEquals("1", bind.getStringExtra("type"));
    }

    @Test
    public void register_recyclerWithCheckCode() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // After img_2 is tapped, the register flow must pass type "2" to Regis_1.
        register.findViewById(R.id.img_2).performClick();
        register.findViewById(R.id.ll_intro).performClick();
        assertStarted(IntroduceActivity.class);
        register.findViewById(R.id.btnLogin).performClick();
        Intent next = assertStarted(Regis_1.class);
        assertEquals("2", next.getStringExtra("type"));

        Regis_1 regis = Robolectric.buildActivity(Regis_1.class, next).setup().get();
        String mobile = TestBackend.newMobile();
        String code = getCode(regis, mobile);
        type(regis, R.id.edt_code, code);
        type(regis, R.id.editPassword, "abc123");
        type(regis, R.id.editPassword1, "abc123");
        tapAndWait(regis, R.id.btnLogin);
        assertStarted(LoginActivity.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.user(mobile).userType);
        // The server keeps the MD5 of the password, so the comparison goes through
        // TestBackend.md5.
        assertEquals(TestBackend.md5("abc123"), server.user(mobile).pwd);
    }

    @Test
    public void bind_weChatUserGetsMobileAndType() {
        weChatLogin();
        String uid = ShareprefenceUtil.getLoginUID(app);
        BindActivity bind = Robolectric.buildActivity(BindActivity.class,
                new Intent(app, BindActivity.class).putExtra("type", "1")).setup().get();
        String mobile = TestBackend.newMobile();
        type(bind, R.id.edt_code, getCode(bind, mobile));
        tapAndWait(bind, R.id.btnLogin);
        assertStarted(MainActivity.class);
        assertEquals(mobile, server.userById(uid).mobile);
        assertEquals("1", server.userById(uid).userType);
        assertEquals(mobile, ShareprefenceUtil.getMobile(app));
    }

    @Test
    public void forgottenPassword_setsNewPassword() {
        String mobile = TestBackend.newMobile();
        TestBackend.register(mobile, "old123", "1");
        ForgectActivity forgot = Robolectric.buildActivity(ForgectActivity.class).setup().get();
        type(forgot, R.id.edt_code, getCode(forgot, mobile));
        type(forgot, R.id.editPassword, "new456");
        type(forgot, R.id.editPassword1, "new456");
        tapAndWait(forgot, R.id.btnLogin);
        assertStarted(LoginActivity.class);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(TestBackend.md5("new456"), server.user(mobile).pwd);
    }

    @Test
    public void mobileChecks_refuseWithoutRequest() {
        // Both checks fail before any request is made: first an empty mobile, then a ten-digit
        // one; the progress dialog never opens.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editPassword, "pw1234");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editPhone, "1391234567");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(login.progressDialog.isShowing());

        Regis_1 regis = Robolectric.buildActivity(Regis_1.class).setup().get();
        // This ten-digit number is refused too: the server never issues a code for it and tvCode
        // stays enabled.
        type(regis, R.id.editPhone, "2391234567");
        regis.findViewById(R.id.tvCode).performClick();
        // An always-true condition gives pending work one pass through await before the toast is
        // read.
        TestBackend.await(() -> true);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(regis.findViewById(R.id.tvCode).isEnabled());
        assertNull(server.checkCode("2391234567"));
    }

    @Test
    public void serverRefusals_areToasted() {
        String mobile = TestBackend.newMobile();
        TestBackend.register(mobile, "pw1234", "1");
        // A wrong password is toasted and starts nothing.
        login(mobile, "wrong1");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        Regis_1 regis = Robolectric.buildActivity(Regis_1.class,
                new Intent(app, Regis_1.class).putExtra("type", "1")).setup().get();
        String fresh = TestBackend.newMobile();
        type(regis, R.id.editPhone, fresh);
        // A code the server never issued is refused without creating the user; the same form with
        // an already registered mobile is then refused without changing that user's password.
        type(regis, R.id.edt_code, "000000");
        type(regis, R.id.editPassword, "abc123");
        type(regis, R.id.editPassword1, "abc123");
        tapAndWait(regis, R.id.btnLogin);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(server.user(fresh));
        type(regis, R.id.editPhone, mobile);
        tapAndWait(regis, R.id.btnLogin);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertEquals(TestBackend.md5("pw1234"), server.user(mobile).pwd);
    }

    @Test
    public void mismatchedPasswordConfirmation_isRefused() {
        String mobile = TestBackend.newMobile();
        TestBackend.register(mobile, "old123", "1");
        ForgectActivity forgot = Robolectric.buildActivity(ForgectActivity.class).setup().get();
        type(forgot, R.id.edt_code, getCode(forgot, mobile));
        Regis_1 regis = Robolectric.buildActivity(Regis_1.class,
                new Intent(app, Regis_1.class).putExtra("type", "1")).setup().get();
        String fresh = TestBackend.newMobile();
        type(regis, R.id.edt_code, getCode(regis, fresh));
        // Both the forgotten-password and the register screen must refuse unequal passwords before
        // any request is made.
        for (BaseActivity a : new BaseActivity[]{forgot, regis}) {
            type(a, R.id.editPassword, "new456");
            type(a, R.id.editPassword1, "new465");
            a.findViewById(R.id.btnLogin).performClick();
            assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
            assertFalse(a.progressDialog.isShowing());
        }
        assertEquals(TestBackend.md5("old123"), server.user(mobile).pwd);
        assertNull(server.user(fresh));
    }

    @Test
    public void checkCodeButton_countsDownSixtySeconds() {
        Regis_1 regis = Robolectric.buildActivity(Regis_1.class).setup().get();
        TextView tvCode = (TextView) regis.findViewById(R.id.tvCode);
        getCode(regis, TestBackend.newMobile());
        assertFalse(tvCode.isEnabled());
        String shown = tvCode.getText().toString();
        // Right after the tap the label reads 60 or 59 seconds, depending on whether the first
        // tick has already run.
        assertTrue(shown, shown.matches("(59|60)秒后重新获取"));
        // After 30 s the count is in the 20s or 30s; 31 s more passes the 60 s mark, so the button
        // is enabled again with its original text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(tvCode.getText().toString().matches("(2|3)\\d秒后重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(tvCode.isEnabled());
        assertEquals(regis.getString(R.string.get_msg_code_again), tvCode.getText().toString());
    }

    @Test
    public void thirdInfo_resultForAnotherPlatformIsDropped() {
        installWeChat();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<SHARE_MEDIA> got = new ArrayList<>();
        // The listener asks for WeChat info; a completion reported for SINA must not reach the
        // callback, while the WeChat info still arrives once.
        UMAuthListenerForLoad listener = new UMAuthListenerForLoad(activity, (platform, info) -> got.add(platform));
        listener.getThirdInfo(SHARE_MEDIA.WEIXIN);
        listener.onComplete(SHARE_MEDIA.SINA, 0, Collections.singletonMap("uid", "x"));
        TestBackend.await(() -> true);
        assertEquals(Collections.singletonList(SHARE_MEDIA.WEIXIN), got);
    }

    private void weChatLogin() {
        installWeChat();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapAndWait(login, R.id.ll_wx);
        assertStarted(RegisterActivity.class);
        assertFalse(ShareprefenceUtil.getLoginUID(app).isEmpty());
    }

    private void installWeChat() {
        // Installing a package named com.tencent.mm makes WeChat appear installed to the app.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    private LoginActivity login(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editPhone, mobile);
        type(login, R.id.editPassword, password);
        tapAndWait(login, R.id.btnLogin);
        return login;
    }

    /** Types the mobile, taps tvCode, waits for the screen to take the answer and answers the code the backend sent. */
    private String getCode(BaseActivity a, String mobile) {
        // Set by the request queue's finished listener, so the wait ends when the code request
        // completes, whatever the answer.
        boolean[] answered = {false};
        a.mQueue.addRequestFinishedListener(r -> answered[0] = true);
        type(a, R.id.editPhone, mobile);
        a.findViewById(R.id.tvCode).performClick();
        TestBackend.await(() -> answered[0]);
        return server.checkCode(mobile);
    }

    private static void tapAndWait(BaseActivity a, int id) {
        a.findViewById(id).performClick();
        // Returns as soon as no progress dialog is showing, at once if the tap opened none.
        TestBackend.await(() -> !a.progressDialog.isShowing());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private Intent assertStarted(Class<?> expected) {
        // Started activities are read from the application, which covers any screen this test
        // started from.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * A 100 ms drag from 90% to 10% of the pager's width, fast enough to count as a left fling.
     */
    private static void swipeLeft(ViewPager pager) {
        int w = pager.getWidth();
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
    }
}

/*
 * Exercises the order, task, lottery and message screens, most of which show backend web pages in
 * a ProgressBarWebView, by loading tabs and handing urls to a page's WebViewClient as a tapped
 * link would. A page that leaves for another screen starts an activity; the test reads that Intent
 * back, builds the screen from it and checks the url it loads. The badge and message tests seed
 * messages on the shared test backend, while badgeToasts points the http proxy port at a throwaway
 * local server for one screen start and restores it afterwards. tab, openedPage and web share the
 * lookup of login_progress_webview inside a fragment or activity.
 */
package com.rennovia.collectscrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovia.collectscrap.bean.LoginBean;
import com.rennovia.collectscrap.order.OrderDetailActivity;
import com.rennovia.collectscrap.order.OrderDetailActivity_hs;
import com.rennovia.collectscrap.order.TaskDetailActivity;
import com.rennovia.collectscrap.view.BadgeView;
import com.sun.net.httpserver.HttpServer;
import com.tamic.jswebview.view.ProgressBarWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import scrapserver.BackendServer;

/** Jobs 11-14 and 22 (orders, recycler main screen, lottery, messages, notification click) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * The Robolectric application, used for login, preferences and the receiver.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Base of every page url; it ends in a slash so the paths follow it directly.
     */
    private static final String WEB = "http://203.0.113.10:8030/";

    @Test
    public void ordersOpenDetailsAndDial() throws Exception {
        LoginBean me = TestBackend.loggedIn(ctx, "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 of MainActivity is the fragment tagged "B", which loads this user's order list.
        WebView list = tab(main, 1, "B");
        assertEquals(WEB + "order/toList?userId=" + me.getUserId(), shadowOf(list).getLastLoadedUrl());
        // An order-detail link opens OrderDetailActivity, which loads that same url.
        assertEquals(WEB + "order/detail?orderId=7", openedPage(main, list, WEB + "order/detail?orderId=7", OrderDetailActivity.class));

        // The page is given a JavaScript object named "getMobile"; calling its mobile method by
        // reflection, as the page would, must open the dialer on that number without placing a
        // call.
        Object page = shadowOf(list).getJavascriptInterface("getMobile");
        Method mobile = page.getClass().getMethod("mobile", String.class);
        mobile.setAccessible(true);
        mobile.invoke(page, "13800000000");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());

        // A user of kind "2" sees HomeActivity, whose order tab lists under recover/ and opens
        // details in OrderDetailActivity_hs.
        LoginBean recycler = TestBackend.loggedIn(ctx, "2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView orders = tab(home, 1, "B");
        assertEquals(WEB + "recover/toList?userId=" + recycler.getUserId(), shadowOf(orders).getLastLoadedUrl());
        assertEquals(WEB + "recover/toOrder?orderId=8", openedPage(home, orders, WEB + "recover/toOrder?orderId=8", OrderDetailActivity_hs.class));
    }

    @Test
    public void recyclerTabsBadgeAndTakenTask() {
        LoginBean me = TestBackend.loggedIn(ctx, "2");
        // The seeded message plus the one the user already holds make the badge count 2.
        addMessage(me, "2024-05-06 07:08:09");
        String moved = TestBackend.newMobile();
        // The mobile changes on the server only, which proves the screen replaces the saved login
        // with the backend's copy.
        TestBackend.server().userById(me.getUserId()).mobile = moved;
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        // The badge view is added only after the unread count arrives.
        TestBackend.await(() -> badge(home) != null);
        // the screen refreshes the saved login from the backend
        TestBackend.await(() -> ctx.getSharedPreferences("XIYA", 0).getString("LOGININFO", "").contains(moved));
        assertEquals("2", badge(home).getText().toString());
        assertEquals(View.VISIBLE, badge(home).getVisibility());

        tab(home, 2, "C");
        // Switching tabs hides the previous fragment rather than removing it.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("A").isHidden());
        tab(home, 1, "B");
        WebView tasks = tab(home, 0, "A");
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("B").isHidden());
        assertEquals(WEB + "taskList/toList?userId=" + me.getUserId(), shadowOf(tasks).getLastLoadedUrl());

        String task = WEB + "taskList/toOrder?orderId=9";
        // A task link opens TaskDetailActivity, which loads the same url.
        shadowOf(tasks).getWebViewClient().shouldOverrideUrlLoading(tasks, task);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, next).setup().get();
        WebView page = web(detail);
        assertEquals(task, shadowOf(page).getLastLoadedUrl());
        // Inside the task page, a link back to the recover list is consumed and finishes the
        // detail screen.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, WEB + "recover/toList?userId=" + me.getUserId()));
        assertTrue(detail.isFinishing());

        // After the task, resuming home shows order tab B with A hidden, and getBL reads empty
        // afterwards.
        c.pause().resume();
        // With an always-true condition, await only lets queued work run before the checks.
        TestBackend.await(() -> true);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("B").isVisible());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("A").isHidden());
        assertEquals("", ShareprefenceUtil.getBL(home));
    }

    @Test
    public void lotteryTabAndPrompt() {
        LoginBean me = TestBackend.loggedIn(ctx, "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String lucky = WEB + "baseInfo/toLucky?userId=" + me.getUserId();
        // Tab 3 is "D", which loads the user's lottery page.
        assertEquals(lucky, shadowOf(tab(main, 3, "D")).getLastLoadedUrl());

        // A prompt dialog appears unasked; its start button opens LotteryActivity on that same
        // page.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LotteryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lucky, shadowOf(web(Robolectric.buildActivity(LotteryActivity.class, next).setup().get())).getLastLoadedUrl());
    }

    @Test
    public void messagesListedReadAndDeleted() {
        LoginBean me = TestBackend.loggedIn(ctx, "1");
        BackendServer.Message mine = addMessage(me, "2024-05-06 07:08:09");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Two rows: the seeded message and the one the user already had.
        TestBackend.await(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("回收完成", text(row, R.id.tvTitle));
        assertEquals("订单已完成", text(row, R.id.tvContent));
        // The row shows the time cut to minutes.
        assertEquals("2024-05-06 07:08", text(row, R.id.tvTime));
        BackendServer.User user = TestBackend.server().userById(me.getUserId());
        // Opening the list marks every message read on the server.
        assertTrue(user.messages.stream().allMatch(m -> m.read));

        // tvStatus deletes its row's message, leaving only the registration message.
        row.findViewById(R.id.tvStatus).performClick();
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("注册成功", text(list.getAdapter().getView(0, null, list), R.id.tvTitle));
        assertEquals(1, user.messages.size());
        assertFalse(user.messages.contains(mine));
    }

    @Test
    public void notificationClickOpensOrderDetail() {
        Intent push = new Intent().putExtra("url", WEB + "order/detail?orderId=5");
        // The receiver takes the page to open from the "url" extra.
        new NotificationClickReceiver().onReceive(ctx, push);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // Started outside any activity, the Intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        assertEquals(WEB + "order/detail?orderId=5", shadowOf(web(detail)).getLastLoadedUrl());
    }

    @Test
    public void homeResumeKeepsTabWithoutFlag() {
        TestBackend.loggedIn(ctx, "2");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        tab(c.get(), 2, "C");
        // With setBL "0", resuming stays on tab C and fragment B is never created.
        ShareprefenceUtil.setBL(c.get(), "0");
        c.pause().resume();
        TestBackend.await(() -> true);
        assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("C").isVisible());
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("B"));
    }

    /** The badge request toasts a failure's message, except the unknown user's "非法请求". */
    @Test
    public void badgeRequestToastsAllButIllegalRequest() throws Exception {
        TestBackend.loggedIn(ctx, "2");
        // Each screen kind is checked with the same user, and each badgeToasts call gets a fresh
        // fake server.
        for (Class<? extends BaseActivity> screen : new Class[] {MainActivity.class, HomeActivity.class}) {
            assertEquals(0, badgeToasts(screen, "非法请求"));
            assertEquals(1, badgeToasts(screen, "系统繁忙"));
            assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Starts the screen against a server failing only the unread-count request with this message; answers the toasts shown. */
    private int badgeToasts(Class<? extends BaseActivity> screen, String message) throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            byte[] body = ("{\"code\":400,\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
            // Only the unread-count path gets a 200 carrying code 400 and the message; every other
            // request gets a bodiless 404, and the expected counts rely on those adding no toast.
            boolean badge = ex.getRequestURI().getPath().endsWith("queryUserMessageByMesId");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(badge ? 200 : 404, badge ? body.length : -1);
            if (badge) ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        String port = System.getProperty("http.proxyPort");
        // Pointing the http proxy port at the fake server sends the screen's requests there; the
        // old port is put back in finally.
        System.setProperty("http.proxyPort", String.valueOf(fake.getAddress().getPort()));
        try {
            ActivityController<? extends BaseActivity> c = Robolectric.buildActivity(screen);
            // A one-element array so the lambda can set the flag.
            boolean[] done = {false};
            // Watches the screen's queue from the end of onCreate, before any answer reaches the main looper.
            c.get().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (p, m, a) -> {
                        // The proxy ignores every callback except onActivityPostCreated, where it
                        // adds the listener before setup lets any answer reach the looper.
                        if (m.getName().equals("onActivityPostCreated")) {
                            // done turns true once the unread-count request finishes, whatever its
                            // result, and stays true.
                            c.get().mQueue.addRequestFinishedListener(r -> done[0] |= r.getUrl().endsWith("queryUserMessageByMesId"));
                        }
                        return null;
                    }));
            // The count is taken before setup, so only this start's toasts are counted.
            int before = ShadowToast.shownToastCount();
            c.setup();
            TestBackend.await(() -> done[0]);
            return ShadowToast.shownToastCount() - before;
        } finally {
            System.setProperty("http.proxyPort", port);
            fake.stop(0);
        }
    }

    private static WebView tab(FragmentActivity activity, int position, String tag) {
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(position).performClick();
        TestBackend.await(() -> true);
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The fragment found by tag must be visible after the click.
        assertTrue(shown.isVisible());
        ProgressBarWebView web = (ProgressBarWebView) shown.getView().findViewById(R.id.login_progress_webview);
        // Null when the fragment has no such web view.
        return web == null ? null : web.getWebView();
    }

    /** The page moves to the url; answers the url the opened screen (of the given class) loads. */
    private static String openedPage(Activity from, WebView page, String url, Class<? extends Activity> screen) {
        // The client must consume the url, returning true, rather than load it in place.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return shadowOf(web(Robolectric.buildActivity(screen, next).setup().get())).getLastLoadedUrl();
    }

    private static WebView web(Activity activity) {
        return ((ProgressBarWebView) activity.findViewById(R.id.login_progress_webview)).getWebView();
    }

    private static TextView badge(HomeActivity home) {
        ViewGroup around = (ViewGroup) home.findViewById(R.id.right_iv).getParent();
        // The badge is appended as the last child of right_iv's parent; until the count arrives
        // that child is some other view, and null is returned.
        View last = around.getChildAt(around.getChildCount() - 1);
        return last instanceof BadgeView ? (TextView) last : null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static BackendServer.Message addMessage(LoginBean user, String time) {
        BackendServer.Message m = new BackendServer.Message();
        // The id is built from the user id, so each user gets at most one such message id.
        m.msgId = "m" + user.getUserId();
        m.msgTitle = "回收完成";
        m.msgContent = "订单已完成";
        m.createTime = time;
        // Inserted at index 0, ahead of the existing message, so it becomes the first row.
        TestBackend.server().userById(user.getUserId()).messages.add(0, m);
        return m;
    }
}

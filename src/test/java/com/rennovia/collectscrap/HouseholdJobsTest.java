/*
 * Drives the household side of the app under Robolectric against TestBackend's server: the main
 * screen's tabs, badge, lottery dialog and exit; the home tab's banner and goods grids; the
 * publish page's address, photo and upload round trip; and fast recycling. Further tests check the
 * goods adapter, the bottom bar, camera permission denial, unreadable album pictures and
 * request-thread cleanup. Each instance logs a user in first. Pages are driven by calling jsBridge
 * handlers and the WebViewClient directly, and queued main-looper work is run with idle().
 */
package com.rennovia.collectscrap;

import static com.rennovia.collectscrap.TestBackend.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.rennovia.collectscrap.adapter.GTypeAdapter;
import com.rennovia.collectscrap.bean.*;
import com.rennovia.collectscrap.fragment.*;
import com.rennovia.collectscrap.issue.*;
import com.rennovia.collectscrap.mine.*;
import com.rennovia.collectscrap.widget.*;
import com.tamic.jswebview.view.ProgressBarWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.time.Duration;
import java.util.*;

import scrapserver.BackendServer;

/** Household jobs 7-10 (main screen, home tab, publish, fast recycling), then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HouseholdJobsTest {
    /**
     * Base address of the app's pages, compared with the exact URLs the WebView is asked to load.
     */
    private static final String HOST = "http://203.0.113.1:8030/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test starts with this user already logged
     * in; its id appears in the expected URLs.
     */
    private final String id = TestBackend.loggedIn(app, "1").getUserId();

    @Test
    public void mainScreenTabsBadgeLotteryIconsAndExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View rightIv = main.findViewById(R.id.right_iv);
        // Both the badge wrapper around right_iv and the lottery dialog appear only after backend
        // answers, so the test waits for both.
        await(() -> rightIv.getParent() instanceof FrameLayout && getLatestDialog() != null);
        // The badge is read as the second child of the FrameLayout that now wraps right_iv.
        TextView badge = (TextView) ((ViewGroup) rightIv.getParent()).getChildAt(1);
        assertEquals("1", badge.getText().toString()); // the backend's welcome message, unread
        assertEquals(View.VISIBLE, badge.getVisibility());
        Dialog cj = getLatestDialog();
        assertEquals("您当前有1次抽奖机会", text(cj.findViewById(R.id.tv)));
        // Starting the lottery must open LotteryActivity with this user's lottery URL and also
        // dismiss the dialog.
        cj.findViewById(R.id.btn_start).performClick();
        Intent lottery = started(main, LotteryActivity.class);
        assertEquals("http://203.0.113.10:8030/baseInfo/toLucky?userId=" + id, lottery.getStringExtra("url"));
        assertFalse(cj.isShowing());

        // Tabs 1, 4 and 3 swap the shown fragment; tab 2 instead starts IssueActivity for result
        // with request code 200.
        assertTrue(tab(main, 1) instanceof OrderFragment);
        assertTrue(tab(main, 4) instanceof MineFragment);
        assertTrue(tab(main, 3) instanceof LotteryFragment);
        tab(main, 2);
        Intent issue = forResult(main, IssueActivity.class, 200);
        // Returning RESULT_OK with data "1" from the publish page must switch the main screen to
        // the orders tab.
        shadowOf(main).receiveResult(issue, Activity.RESULT_OK, new Intent().putExtra("data", "1"));
        idle();
        assertTrue(shown(main) instanceof OrderFragment);

        main.findViewById(R.id.left_iv).performClick();
        started(main, HelpActivity.class);
        rightIv.performClick();
        started(main, MessageActivity.class);

        // Back asks for confirmation first; only the positive button finishes the main screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) getLatestDialog();
        assertEquals("确定退出吗？", text(exit.findViewById(android.R.id.message)));
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTabBannerGoodsAndModels() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // Each row gives a goods type, the number of goods the backend seeds for it, and the name
        // of the first one.
        String[][] seeded = {{"1", "5", "废纸"}, {"2", "4", "冰箱"}, {"3", "3", "挖掘机"}}; // type, count, first
        // The banner must hold 3 pages and every type's grid must have an adapter; grid returns
        // null until it has one.
        await(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3
                && Arrays.stream(seeded).allMatch(s -> grid(main, s[0]) != null));
        for (String[] s : seeded) {
            GridView grid = grid(main, s[0]);
            assertEquals(Integer.parseInt(s[1]), grid.getAdapter().getCount());
            assertEquals(s[2], text(grid.getAdapter().getView(0, null, grid).findViewById(R.id.text_1)));
        }
        GridView appliances = grid(main, "2");
        // Clicking position 1 of the type 2 grid must pass that good's type and its id, 202, to
        // IssueActivity.
        appliances.performItemClick(appliances.getAdapter().getView(1, null, appliances), 1, 1);
        Intent issue = started(main, IssueActivity.class);
        assertEquals("2", issue.getStringExtra("recoveryType"));
        assertEquals("202", issue.getStringExtra("goodsId"));

        // Tapping ms_2 gives it its selected background and puts ms_1 back to its unselected one.
        main.findViewById(R.id.ms_2).performClick();
        assertEquals(R.drawable.ms_2, shadowOf(main.findViewById(R.id.ms_2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ms_1_n, shadowOf(main.findViewById(R.id.ms_1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void publishPageAddressPhotoUploadAndFinish() throws Exception {
        // Adds one saved address directly on the server, so the address list shows exactly one
        // row.
        TestBackend.server().userById(id).addresses.add(new Gson().fromJson("{addressId:'77',dname:'西湖区',streetName:'北山街道',"
                + "address:'1号',contactsName:'张三',contactsTel:'13900000000'}", BackendServer.Address.class));
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class,
                new Intent(app, IssueActivity.class).putExtra("recoveryType", "1").putExtra("goodsId", "101")).setup().get();
        WebView web = web(issue);
        assertEquals(HOST + "recovery/toRevoceryBidding?recoveryType=1&goodsId=101&userId=" + id, url(web));

        // getAddress from the page opens AddressManager for result with request code 259.
        page(web, "getAddress");
        Intent pick = forResult(issue, AddressManager.class, 259);
        AddressManager manager = Robolectric.buildActivity(AddressManager.class, pick).setup().get();
        RecyclerView list = manager.findViewById(R.id.activity_manager_address_recycler_view);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        assertTrue(manager.isFinishing());
        // The two activities are built separately, so the manager's result is handed back to
        // IssueActivity by hand.
        shadowOf(issue).receiveResult(pick, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        // The picked address reaches the page as one comma-joined string: id, district, street and
        // address run together, contact name, phone.
        assertEquals("javascript:returnResult('77,西湖区北山街道1号,张三,13900000000')", url(web));

        Intent camera = takePhoto(issue, web, PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(issue).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled camera must start nothing; an accepted one must start a crop with REQ_ZOOM.
        assertNull("no crop after a cancelled camera", shadowOf(issue).getNextStartedActivityForResult());
        shadowOf(issue).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(issue).getNextStartedActivityForResult();
        assertEquals(IssueActivity.REQ_ZOOM, crop.requestCode);
        // No crop app runs, so the test writes a 40x30 PNG to the crop's output file itself.
        try (OutputStream out = new FileOutputStream(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(issue).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Each check advances the clock 100 ms, so returnPic's 500 ms delay passes while the
        // upload finishes.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // returnPic waits 500 ms
            return url(web).startsWith("javascript: returnPic('/upload/order/");
        });
        // Pulls the uploaded path from between the quotes of the returnPic call.
        String path = url(web).replaceAll(".*'(.*)'.*", "$1");
        // Fetching that path from the image server proves the 40x30 picture itself was stored.
        try (InputStream in = new URL("http://203.0.113.10:8081" + path).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in); // the backend holds the cropped picture
            assertEquals("40x30", stored.getWidth() + "x" + stored.getHeight());
        }

        // Makes the page navigate to the order list, which the client takes as a finished publish.
        pageMovesOn(web);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(issue.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(issue).getResultCode());
        assertEquals("1", shadowOf(issue).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void fastRecyclingFinishOpensOrdersTab() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        main.findViewById(R.id.fast).performClick();
        Intent start = started(main, FastIssueActivity.class);
        // The main screen is stopped while FastIssueActivity runs and restarted afterwards, as a
        // real return to it would be.
        mc.pause().stop();
        FastIssueActivity fast = Robolectric.buildActivity(FastIssueActivity.class, start).setup().get();
        WebView web = web(fast);
        assertEquals(HOST + "recovery/toRecovery?userId=" + id, url(web));
        page(web, "getAddress");
        // Only checks that the address request is made; its result is never delivered in this
        // test.
        forResult(fast, AddressManager.class, 259);

        pageMovesOn(web);
        assertTrue(fast.isFinishing());
        // Finishing fast recycling stores "1" as Cnb; on restart the main screen shows the orders
        // tab and clears Cnb to an empty string.
        assertEquals("1", ShareprefenceUtil.getCnb(app));
        mc.restart().resume();
        idle();
        assertTrue(shown(main) instanceof OrderFragment);
        assertEquals("", ShareprefenceUtil.getCnb(app));
    }

    @Test
    public void goodsGridCapsAtEightAndPricesOnlyWeighedGoods() {
        ArrayList<GoodTypeBean> goods = new ArrayList<>();
        // Nine goods, so the cap of eight shows; an amount of 1250 must render as 12.50, that is,
        // divided by 100.
        for (int i = 0; i < 9; i++) goods.add(new Gson().fromJson("{goodsName:'g',amount:'1250',amountUnit:'公斤'}", GoodTypeBean.class));
        for (String type : new String[]{"1", "2", "3"}) {
            GTypeAdapter adapter = new GTypeAdapter(app, goods, type);
            assertEquals(8, adapter.getCount());
            TextView price = adapter.getView(0, null, null).findViewById(R.id.text_2);
            assertEquals("12.50元/公斤", text(price));
            // The price text is filled for every type but shown only for type 1.
            assertEquals(type.equals("1") ? View.VISIBLE : View.GONE, price.getVisibility());
        }
    }

    @Test
    public void bottomBarReportsSelectedUnselectedAndReselected() {
        BottomBar bar = new BottomBar(app, null);
        // Three tabs. The expected events show that setCurrentItem(0) reports a previous position
        // of -1, that a switch reports the new tab before unselecting the old one, and that a
        // second tap on the same tab only reselects it.
        for (int i = 0; i < 3; i++) bar.addItem(new BottomBarTab(app, "t" + i, R.drawable.home, R.drawable.home_1));
        List<String> events = new ArrayList<>();
        bar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            public void onTabSelected(int p, int pre) { events.add("selected " + p + " " + pre); }
            public void onTabUnselected(int p) { events.add("unselected " + p); }
            public void onTabReselected(int p) { events.add("reselected " + p); }
        });
        bar.setCurrentItem(0);
        bar.getChildAt(2).performClick();
        bar.getChildAt(2).performClick();
        assertEquals(List.of("selected 0 -1", "selected 2 0", "unselected 0", "reselected 2"), events);
        // The tabs' own selected flags follow the switch.
        assertTrue(bar.getChildAt(2).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
    }

    @Test
    public void deniedCameraPermissionTellsTheUser() {
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class).setup().get();
        // With the permission denied no camera intent starts, and the user gets a toast instead.
        assertNull(takePhoto(issue, web(issue), PackageManager.PERMISSION_DENIED));
        assertEquals("所需权限被拒绝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableAlbumPicturesUploadNothing() {
        // Granted up front, so the album path runs without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class).setup().get();
        WebView web = web(issue);
        // This URI's cursor yields a file path that does not exist; the other picked URI has no
        // cursor set at all.
        Uri gone = Uri.parse("content://gallery/images/9"); // its file was deleted
        shadowOf(issue.getContentResolver()).setCursor(gone, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return "/sdcard/DCIM/gone.jpg"; }
        });
        Uri[] picked = {Uri.parse("content://media/external/images/media/8"), gone};
        // Expected toasts in order: the URI with no cursor gives the moved-or-deleted message, and
        // the unreadable path gives the network error.
        String[] told = {"选择图片发生错误，图片可能已经移位或删除", "网络异常"};
        for (int i = 0; i < picked.length; i++) {
            page(web, "getPic");
            ArrayList<View> found = new ArrayList<>();
            getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "相册", View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            ShadowActivity.IntentForResult album = shadowOf(issue).getNextStartedActivityForResult();
            assertEquals(IssueActivity.REQ_ALBUM, album.requestCode);
            shadowOf(issue).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked[i]));
            String tip = told[i];
            await(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
            // Neither failure may leave the progress dialog showing.
            assertFalse(issue.progressDialog.isShowing());
        }
    }

    @Test
    public void closingTheMainScreenStopsItsRequestThreads() {
        // Counts live Volley dispatcher threads before the screen exists, so threads left by
        // earlier tests do not count against this one.
        long before = requestThreads();
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        // Tab 4 is opened before the screen is destroyed, so that tab's work is part of what the
        // destroy must stop.
        tab(mc.get(), 4);
        mc.pause().stop().destroy();
        // Passes once no more dispatchers are alive than before the screen was built.
        await(() -> requestThreads() <= before);
    }

    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** The page's getPic, a tap on 拍照, the given answer to the permission request; the camera intent, if started. */
    private Intent takePhoto(IssueActivity issue, WebView web, int answer) {
        page(web, "getPic");
        ArrayList<View> found = new ArrayList<>();
        getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "拍照", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Every permission the tap asked for gets the same answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(issue).getLastRequestedPermission();
        int[] answers = new int[asked.requestedPermissions.length];
        Arrays.fill(answers, answer);
        // A grant is also recorded on the app, so a later permission check agrees with the answer
        // passed in.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(asked.requestedPermissions);
        issue.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        Intent camera = null;
        // Drains every started-for-result intent and keeps the last one with REQ_TAKE_PHOTO, or
        // null if none.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(issue).getNextStartedActivityForResult()) != null; ) {
            if (r.requestCode == IssueActivity.REQ_TAKE_PHOTO) camera = r.intent;
        }
        return camera;
    }

    /**
     * Calls the page's jsBridge handler as page script would, with empty data and callback name
     * "cb", then idles so the handler's posted work completes.
     */
    private static void page(WebView web, String handler) {
        ((ProgressBarWebView.JsBridge) shadowOf(web).getJavascriptInterface("jsBridge")).callHandler(handler, "", "cb");
        idle();
    }

    private void pageMovesOn(WebView web) {
        // The client's shouldOverrideUrlLoading decides what a navigation to the order list does;
        // its return value is not used.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOST + "order/toList?userId=" + id);
    }

    /**
     * Takes the next started-for-result intent and checks both its target class and its request
     * code.
     */
    private static Intent forResult(Activity a, Class<?> next, int requestCode) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(next.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
        return r.intent;
    }

    private static String url(WebView web) { return shadowOf(web).getLastLoadedUrl(); }

    /**
     * Every screen tested here keeps its page in a ProgressBarWebView with id
     * login_progress_webview.
     */
    private static WebView web(Activity a) { return ((ProgressBarWebView) a.findViewById(R.id.login_progress_webview)).getWebView(); }

    private static Intent started(Activity a, Class<?> next) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Clicks the bottom bar child at position, runs queued work and returns whichever tab fragment
     * is now visible.
     */
    private static Fragment tab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(position).performClick();
        idle();
        return shown(main);
    }

    private static Fragment shown(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Tabs are kept as fragments in fl_tab_container; the one that is not hidden is the
            // current tab.
            if (f.getId() == R.id.fl_tab_container && !f.isHidden()) return f;
        }
        return null;
    }

    private static GridView grid(FragmentActivity a, String type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // A type's fragment without a view yet is treated as not filled, since the grid is
            // looked up in that view.
            if (f instanceof TypeFragment && type.equals(f.getArguments().getString("goodsType")) && f.getView() != null) {
                GridView grid = f.getView().findViewById(R.id.girdView);
                return grid.getAdapter() != null ? grid : null; // filled
            }
        }
        return null;
    }

    private static String text(View v) { return ((TextView) v).getText().toString(); }

    /**
     * Runs every main-looper task that is due now, without advancing the clock.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}

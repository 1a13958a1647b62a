/*
 * Drives the personal-area screens under Robolectric against the test backend, which each test
 * seeds through server() and then checks after tapping, typing and answering dialogs. Each test
 * logs a user in with loggedIn, builds real activities with start, and waits with await for
 * asynchronous network answers before it asserts on the views and on the backend's stored user.
 * The private helpers at the end wrap the repeated steps: tapping a view and capturing the Intent
 * it started, switching bottom-bar tabs, reading text, picking list entries and filling forms. tap
 * first drains Intents recorded earlier, so what it returns belongs to that one click.
 */
package com.rennovia.collectscrap;

import static com.rennovia.collectscrap.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.*;

import com.amap.api.services.district.*;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.rennovia.collectscrap.bean.*;
import com.rennovia.collectscrap.fragment.*;
import com.rennovia.collectscrap.mine.*;
import com.tamic.jswebview.view.ProgressBarWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import scrapserver.BackendServer;

/** Jobs 15-18 (Mine, personal info, addresses, wallet) through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    /**
     * The Robolectric application, used as the Context for login, preferences and Intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mineShowsProfileAndOpensEntries() {
        LoginBean u = loggedIn(app, "1");
        // The balance is stored in cents: 1250 must show as "12.50" on the Mine tab.
        server().user(u.getMobile()).awardBalance = 1250;
        MainActivity main = start(MainActivity.class, null);
        View mine = tab(main, 4, MineFragment.class);
        // The balance arrives by an asynchronous request after the fragment shows, so the test
        // polls for it.
        await(() -> "12.50".equals(text(mine, R.id.tv_balances)));
        assertEquals(u.getMobile(), text(mine, R.id.tv_mine_fragment_name));
        assertEquals("普通用户", text(mine, R.id.ms_4));
        assertEquals(u.getMobile(), profileShown(main, mine));
        // ids and screens are parallel arrays: tapping entry i must start screens[i].
        int[] ids = {R.id.rl_wallet, R.id.rl_share, R.id.rl_help, R.id.rl_about, R.id.rl_set};
        Class<?>[] screens = {MyWalletActivity.class, ShareActivity.class, HelpActivity.class, AboutActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), screen(tap(main, mine.findViewById(ids[i]))));
        }

        // A user of kind "2" is shown by HomeActivity, with MineFragment_hs at tab 2 instead of
        // MineFragment at tab 4.
        LoginBean r = loggedIn(app, "2");
        HomeActivity home = start(HomeActivity.class, null);
        View hs = tab(home, 2, MineFragment_hs.class);
        await(() -> "回收人员".equals(text(hs, R.id.ms_4)));
        assertEquals(r.getMobile(), text(hs, R.id.tv_mine_fragment_name));
        assertEquals(r.getMobile(), profileShown(home, hs));
    }

    @Test
    public void personalInfoEditsNameSexAndHeadPhoto() throws Exception {
        String m = loggedIn(app, "1").getMobile();
        server().user(m).trueName = "张三";
        server().user(m).sex = "0";
        // The screen takes the profile from the serialized bean in the "data" extra, not from the
        // server; Gson's fromJson parses leniently, so the unquoted keys and single quotes are
        // accepted.
        UserInfoBean bean = new Gson().fromJson("{mobile:'" + m + "',userTypeDesc:'普通用户',trueName:'张三',sexDesc:'女'}", UserInfoBean.class);
        UserInfoActivity a = start(UserInfoActivity.class, new Intent(app, UserInfoActivity.class).putExtra("data", bean));
        assertEquals("张三", text(a, R.id.et_mine_name));
        assertEquals(m, text(a, R.id.mine_tel));
        assertEquals("女", text(a, R.id.sex));
        assertEquals("普通用户", text(a, R.id.userType));

        // tap captures the Intent that starts EditNameActivity, and the editor is built from it so
        // it gets the same extras.
        EditNameActivity edit = start(EditNameActivity.class, tap(a, a.findViewById(R.id.ll_name)));
        type(edit, R.id.editPhone, "李四");
        edit.findViewById(R.id.btnLogin).performClick();
        // The editor finishes only after the backend has accepted the name, so the server check
        // can follow.
        await(edit::isFinishing);
        assertEquals("李四", server().user(m).trueName);

        a.findViewById(R.id.ll_sex).performClick();
        // Item 1 of the sex dialog stores "1" on the server and shows "男".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await(() -> "1".equals(server().user(m).sex));
        assertEquals("男", text(a, R.id.sex));

        // Both editors are started without extras and send their field text as typed; the name
        // stays "李四" from the earlier edit, giving "0 2 李四".
        Activity sexEditor = start(EditSexActivity.class, null);
        type(sexEditor, R.id.editPhone, "0");
        sexEditor.findViewById(R.id.btnLogin).performClick();
        Activity typeEditor = start(EditUserTypeActivity.class, null);
        type(typeEditor, R.id.editPhone, "2");
        typeEditor.findViewById(R.id.btnLogin).performClick();
        await(() -> sexEditor.isFinishing() && typeEditor.isFinishing());
        BackendServer.User user = server().user(m);
        assertEquals("0 2 李四", user.sex + " " + user.userType + " " + user.trueName);

        a.findViewById(R.id.ll_head).performClick();
        // The photo dialog's first child is the "拍照" (camera) entry.
        TextView shoot = (TextView) content(ShadowDialog.getLatestDialog()).getChildAt(0);
        assertEquals("拍照", shoot.getText().toString());
        shoot.performClick();
        // The click only records a permission request, so the test grants it and delivers the
        // result itself.
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // new int[n] is all zeros, which is PackageManager.PERMISSION_GRANTED for every requested
        // permission.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        Intent camera = shadowOf(a).getNextStartedActivity();
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera would write to the EXTRA_OUTPUT Uri; the test writes three bytes into the
        // app's pictures directory, using the Uri's last segment as the file name.
        Files.write(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()).toPath(), new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // After the camera result the screen starts a crop step, and the test fills its output
        // file with two bytes.
        Intent crop = shadowOf(a).getNextStartedActivity();
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{4, 5});
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload is done once the server stores a path of digits ending in .jpg under
        // /upload/uHeadImg/.
        await(() -> server().user(m).headimg.matches("/upload/uHeadImg/\\d+\\.jpg"));
        // Reads the stored file back from the backend to prove that the cropped bytes {4, 5}, not
        // the camera's {1, 2, 3}, were uploaded.
        try (InputStream in = new URL("http://203.0.113.10:8081" + server().user(m).headimg).openStream()) {
            assertArrayEquals("the cropped picture", new byte[]{4, 5}, in.readAllBytes());
        }

        a.findViewById(R.id.ll_head).performClick();
        // The dialog's second child opens the album picker.
        content(ShadowDialog.getLatestDialog()).getChildAt(1).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A content Uri with no image behind it makes the screen toast its error text.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals("选择图片发生错误，图片可能已经移位或删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressesListRefreshDeletePickAndAdd() {
        String m = loggedIn(app, "1").getMobile();
        server().user(m).addresses.add(address("901", "张三"));
        server().user(m).addresses.add(address("902", "李四"));
        AddressManager a = start(AddressManager.class, null);
        XRecyclerView list = (XRecyclerView) a.findViewById(R.id.activity_manager_address_recycler_view);
        await(() -> list.getAdapter().getItemCount() == 2);
        // Deleting row 0 (901) leaves only 902, both in the list and on the server.
        row(list, 0).findViewById(R.id.delete).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("902", server().user(m).addresses.get(0).addressId);
        assertEquals(1, server().user(m).addresses.size());

        // 903 is added on the server only, so the list shows it only after a pull to refresh.
        server().user(m).addresses.add(address("903", "王五"));
        long t = SystemClock.uptimeMillis();
        // Down, move and up drag 250 pixels downward, from y 50 to y 300, within 100 ms, and the
        // list must refresh to two rows.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        await(() -> list.getAdapter().getItemCount() == 2);

        // right_tv opens the add screen; the list screen keeps running.
        assertEquals(AddAressActivity.class.getName(), screen(tap(a, a.findViewById(R.id.right_tv))));
        // After the refresh, row 1 is 903; clicking a row picks it and finishes the screen.
        row(list, 1).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The pick comes back as a Serializable AddressBean under "data".
        assertEquals("903", ((AddressBean) shadowOf(a).getResultIntent().getSerializableExtra("data")).getAddressId());
    }

    @Test
    public void addAddressThroughThePicker() {
        String m = loggedIn(app, "1").getMobile();
        AddAressActivity a = start(AddAressActivity.class, null);
        AtomicInteger answered = new AtomicInteger();
        // Counts every finished request of the screen's queue, so each picker level can wait for
        // its own answer.
        a.mQueue.addRequestFinishedListener(request -> answered.incrementAndGet());
        a.findViewById(R.id.ll_choose).performClick();
        ListView picker = (ListView) content(ShadowDialog.getLatestDialog()).getChildAt(1);
        String[] names = {"浙江省", "杭州市", "西湖区"};
        // Level n waits for n answers, then lets 1100 ms pass on the main looper, just over a
        // second, before picking the name.
        for (int level = 0; level < names.length; level++) {
            int n = level + 1;
            await(() -> answered.get() >= n);
            idleFor(1100);
            pick(picker, names[level]);
        }
        // The street level is not counted on the queue; only the main-looper wait comes before
        // picking it.
        idleFor(1100);
        pick(picker, "西溪街道");
        // The field joins all four chosen names.
        assertEquals("浙江省杭州市西湖区西溪街道", text(a, R.id.tv_address));
        type(a, R.id.et_mine_name, "张三");
        type(a, R.id.mine_tel, "13900000001");
        type(a, R.id.tv_detail, "文三路1号");
        a.findViewById(R.id.btnLogin).performClick();
        await(a::isFinishing);
        BackendServer.Address ad = server().user(m).addresses.get(0);
        // The stored address holds each level's code, the street's name, its coordinates and the
        // typed fields, in this order.
        assertEquals("330000 330100 330106 330106002 西溪街道 120.1371 30.2761 文三路1号 张三 13900000001",
                String.join(" ", ad.pid, ad.cid, ad.did, ad.streeCode, ad.streetName, ad.longitude, ad.latitude, ad.address, ad.contactsName, ad.contactsTel));
    }

    @Test
    public void addressPickerTakesAnAnswerSlowerThanItsWait() {
        loggedIn(app, "1");
        AddAressActivity a = start(AddAressActivity.class, null);
        // A stopped queue holds every request, so the test releases each answer by hand only after
        // the picker's wait has run out.
        a.mQueue.stop(); // each area list answers only after more than a second
        a.findViewById(R.id.ll_choose).performClick();
        ListView picker = (ListView) content(ShadowDialog.getLatestDialog()).getChildAt(1);
        String[] names = {"浙江省", "杭州市"};
        // At each level nothing may be listed after 1100 ms; the queue then runs until an answer
        // fills the list and is stopped again before the pick, so the next level's request also
        // answers late.
        for (String name : names) {
            idleFor(1100);
            assertEquals("nothing stale offered", 0, picker.getAdapter().getCount());
            a.mQueue.start();
            await(() -> picker.getAdapter().getCount() > 0);
            a.mQueue.stop();
            pick(picker, name);
        }
        // The last level is released and picked with the queue left running.
        a.mQueue.start();
        await(() -> picker.getAdapter().getCount() > 0);
        pick(picker, "西湖区");
    }

    @Test
    public void withdrawWaitsForTheBalance() {
        // A saved login whose userId the backend rejects: the wallet toasts "非法请求" and never loads
        // a balance.
        app.getSharedPreferences("XIYA", 0).edit().putString("LOGININFO", "{userId:'0'}").commit();
        MyWalletActivity w = start(MyWalletActivity.class, null);
        await(() -> "非法请求".equals(ShadowToast.getTextOfLatestToast()));
        // With no balance loaded, tapping withdraw starts no screen.
        assertNull(tap(w, w.findViewById(R.id.rl_tx)));
    }

    @Test
    public void walletShowsBalancesAndWithdrawsToWeChat() {
        LoginBean u = loggedIn(app, "1");
        // 1250 and 300 cents must show as ￥12.50 and ￥3.00.
        server().user(u.getMobile()).awardBalance = 1250;
        server().user(u.getMobile()).frozenBalance = 300;
        MyWalletActivity w = start(MyWalletActivity.class, null);
        await(() -> "￥12.50".equals(text(w, R.id.tv_ye)));
        assertEquals("￥12.50 ￥3.00", text(w, R.id.tv_hj) + " " + text(w, R.id.tv_dj));
        // The wallet details are a web page whose url carries the user's id.
        Activity details = start(WalletListActivity.class, tap(w, w.findViewById(R.id.rl_wallet_list)));
        ProgressBarWebView page = (ProgressBarWebView) details.findViewById(R.id.login_progress_webview);
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().endsWith("/user/toWallet?userId=" + u.getUserId()));

        WithDrawCash c = start(WithDrawCash.class, tap(w, w.findViewById(R.id.rl_tx)));
        // The withdraw screen shows the available balance it was passed by the wallet.
        assertEquals("当前可用余额12.50元", text(c, R.id.ammount));
        // img_2 selects WeChat, and the message later names the WeChat account.
        c.findViewById(R.id.img_2).performClick();
        // 10.5 yuan is 1050 cents, so award becomes 1250 - 1050 = 200 and frozen becomes 300 +
        // 1050 = 1350.
        fill(c, "10.5", "wx_abc", "张三");
        c.findViewById(R.id.btnLogin).performClick();
        await(() -> "提现申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(c.isFinishing());
        BackendServer.User user = server().user(u.getMobile());
        assertEquals(200, user.awardBalance);
        assertEquals(1350, user.frozenBalance);
        assertTrue(user.messages.get(0).msgContent.contains("微信账户wx_abc"));
    }

    @Test
    public void withdrawRefusesMissingFieldsAndMoreThanTheBalance() {
        LoginBean u = loggedIn(app, "1");
        server().user(u.getMobile()).awardBalance = 1250;
        // The balance is passed directly in the "ammount" extra as "1250".
        WithDrawCash c = start(WithDrawCash.class, new Intent(app, WithDrawCash.class).putExtra("ammount", "1250"));
        // Each case holds amount, account, name and the expected toast; together they show the
        // checks run on amount, then name, then account, and that "." fails as a malformed amount
        // only once every field is filled.
        String[][] cases = {{"", "a", "张三", "请输入提现金额"}, {"5", "a", "", "请输入姓名"}, {"5", "", "张三", "请输入提现账户"},
                {".", "a", "张三", "请输入正确的提现金额"}};
        for (String[] k : cases) {
            fill(c, k[0], k[1], k[2]);
            c.findViewById(R.id.btnLogin).performClick();
            assertEquals(k[3], ShadowToast.getTextOfLatestToast());
        }
        // 20 yuan is more than 12.50, so the server answers "余额不足"; the screen stays open and no
        // money moves.
        fill(c, "20", "a", "张三");
        c.findViewById(R.id.btnLogin).performClick();
        await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.isFinishing());
        BackendServer.User user = server().user(u.getMobile());
        assertEquals(1250, user.awardBalance);
        assertEquals(0, user.frozenBalance);
        // The refused request adds no message to the one the user already had.
        assertEquals(1, user.messages.size());
    }

    @Test
    public void addAddressChecksFieldsInOrderAndIgnoresAnUnknownDistrict() {
        loggedIn(app, "1");
        AddAressActivity a = start(AddAressActivity.class, null);
        // Each click toasts the first empty field in this order, and filling that field with "1"
        // lets the next click reach the next check.
        int[] fields = {R.id.et_mine_name, R.id.mine_tel, R.id.tv_detail};
        String[] tips = {"请输入姓名", "请输入手机号码", "请输入详细地址"};
        for (int i = 0; i < fields.length; i++) {
            a.findViewById(R.id.btnLogin).performClick();
            assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
            type(a, fields[i], "1");
        }
        // Runs a district search for an unknown name with the activity as its listener; the result
        // must leave the area unset.
        DistrictSearch search = new DistrictSearch(a);
        DistrictSearchQuery unknown = new DistrictSearchQuery();
        unknown.setKeywords("无此区");
        search.setQuery(unknown);
        search.setOnDistrictSearchListener(a);
        search.searchDistrictAnsy();
        // 1100 ms lets the search answer reach the listener.
        idleFor(1100);
        a.findViewById(R.id.btnLogin).performClick();
        // The area is still unset, so only the area check remains to fail.
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start and resume; the intent may be null for screens that need no
        // extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms, running every posted task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent tap(Activity from, View view) {
        while (shadowOf(from).getNextStartedActivity() != null) ;
        // Started Intents are drained first, so the return is what this click started, or null if
        // it started none.
        view.performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    private static View tab(FragmentActivity a, int position, Class<? extends Fragment> type) {
        ((ViewGroup) a.findViewById(R.id.bottomBar)).getChildAt(position).performClick();
        // Lets 10 ms pass for the fragment transaction, then returns the view of the first
        // fragment of the given class, or fails if there is none.
        idleFor(10);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type + " not shown");
    }

    private static String text(Object in, int id) {
        // Accepts an Activity or a View as the root to search.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static ViewGroup content(Dialog dialog) {
        // The dialog's own layout is the first child of its content frame.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks the first row whose adapter item equals name; an item only matches if it is
            // that same String.
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    private static View row(XRecyclerView list, int position) {
        // Lets 100 ms pass so the rows are laid out before a holder is asked for.
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void fill(WithDrawCash c, String amount, String account, String name) {
        type(c, R.id.edtCash, amount);
        type(c, R.id.edt_account, account);
        type(c, R.id.edt_name, name);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String profileShown(Activity a, View mine) {
        Intent info = tap(a, mine.findViewById(R.id.rl_modify_info));
        assertEquals(UserInfoActivity.class.getName(), screen(info));
        // Returns the mobile from the bean that the edit-profile entry passes to UserInfoActivity.
        return ((UserInfoBean) info.getSerializableExtra("data")).getMobile();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static BackendServer.Address address(String id, String name) {
        // Sets only the id and contact name; every other field keeps its default.
        BackendServer.Address a = new BackendServer.Address();
        a.addressId = id;
        a.contactsName = name;
        return a;
    }
}

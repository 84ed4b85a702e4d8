/*
 * Robolectric tests run the reward SDK's splash screen, home activity and home fragment against a
 * stub HTTP server. They check the balances, menus, banners, cached settings and screen changes
 * that follow from the server's JSON reply. Most tests reach the home through homeIntent, which
 * builds SplashActivity, lets it run and keeps the intent it starts; home then builds
 * UpsMainActivity from that intent. serve replaces mServer with a stub that answers with an edited
 * copy of stubs/data/server.json, so it has to be called before the splash starts. Static counters
 * and the shadowed WebView debugging flag outlive activities, so they are reset before each test.
 */
package com.ixvevel.daren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.UPS;
import com.daldarix.upsdk.UpsMainActivity;
import com.daldarix.upsdk.UpsZhuanFragment;
import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.ui.UpsZhuanTaskActivity;
import com.daldarix.upsdk.utils.HttpUtilsDialog;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.webview.JSEventsInterface;
import com.ixvevel.daren.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Puts DebuggingWebView in place of the stock WebView shadow, so tests can read the value the app
 * passed to setWebContentsDebuggingEnabled.
 */
@Config(shadows = HomeTest.DebuggingWebView.class)
public class HomeTest extends AppTestBase {
    /**
     * The stub account whose points addPoints raises. Its default balance of 12.50 is the base of
     * every later balance, for example 12.50 + 5 = 17.50.
     */
    private static final String PHONE = "13800138000";
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by homeIntent, so the back-key test can check that the splash is finishing once the home
     * has opened.
     */
    private ActivityController<SplashActivity> mSplash;
    /**
     * The last home intent the splash started. It lets a test build a second home without running
     * the splash again.
     */
    private Intent mHomeIntent;

    /** Keeps what the app last asked of WebView remote debugging. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Static because the shadowed method is static. resetStatics sets it to true before each
         * test, so reading false proves that the app itself turned debugging off.
         */
        static boolean sEnabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            sEnabled = enabled;
        }
    }

    /**
     * count is a static field on UpsMainActivity, so a value left by one test would carry into the
     * next. It is reset by reflection because it is not reachable from outside the class.
     */
    @Before
    public void resetStatics() throws Exception {
        setStatic(UpsMainActivity.class, "count", 0);
        DebuggingWebView.sEnabled = true;
    }

    @Test
    public void startShowsLoadingThenOpensHomeWithTheReply() throws Exception {
        // Builds a plain splash rather than calling homeIntent, so the loading dialog can be read
        // while it is still the latest dialog.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1000);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.ups_net_request_data),
                ((TextView) loading.findViewById(R.id.tv_loading_msg)).getText().toString());
        // By the time the splash has started the home, the loading dialog must already be
        // dismissed.
        Intent home = started(UpsMainActivity.class);
        assertFalse(loading.isShowing());
        // The splash passes type 3000. The login path passes 3001, which LoginTest checks.
        assertEquals(3000, home.getIntExtra("ups_main_type", 0));
        assertEquals("下载安装并体验即可获得奖励", cache("ups_wall_notice_down"));
        View root = Robolectric.buildActivity(UpsMainActivity.class, home).setup().get().getWindow().getDecorView();
        // DR10001, 12.50, two banners and four menus are the values of the unedited
        // stubs/data/server.json.
        assertEquals("DR10001", text(root, R.id.ups_tv_main_uic));
        assertEquals("12.50", text(root, R.id.ups_tv_now_balance));
        assertMenusAndBanners(root, 2, "每日签到", "赚钱任务", "更多任务", "邀请好友");
    }

    @Test
    public void startRefusesEmptyIdsAndNoNetwork() throws Exception {
        // With mContext null, UPS behaves as if it was never initialised. An empty first id is
        // refused with the ups_main_params toast, and showUserSystem then reports ups_no_init.
        setStatic(UPS.class, "mContext", null);
        UPS.initUserSystem(mApp, "", "999999");
        assertEquals(mApp.getString(R.string.ups_main_params), ShadowToast.getTextOfLatestToast());
        UPS.getInstance().showUserSystem(mApp);
        assertEquals(mApp.getString(R.string.ups_no_init), ShadowToast.getTextOfLatestToast());
        // With no active network, the splash must toast ups_net_check_network, start no activity
        // and show no loading dialog.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1100);
        assertEquals(mApp.getString(R.string.ups_net_check_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeShowsAccountMenusBannersEventAndKeepsSettings() throws Exception {
        JSONObject data = data();
        // Replaces the stub user's ids and amounts. binded 1 should end up in the int cache key
        // user_binded.
        data.getJSONArray("users").getJSONObject(0).put("id", "20002").put("uid", "u20002").put("tid", "DR20002")
                .put("points", 3.2).put("today_earn", 0.4).put("total_points", 9.9).put("binded", 1);
        // Status 3 keeps the welcome page. wallratio and lockearn carry the values that the home
        // must copy into the cache, as checked below.
        JSONObject h = data.getJSONObject("home").put("status", 3).put("wallratio", new JSONObject().put("domob", "0.6"))
                .put("lockearn", new JSONObject("{on: 0, i: 15, m: 5, p: order, s: '0', v: '1'}"));
        // Dropping menu index 3 and banner index 1 leaves three menu titles and one banner.
        h.getJSONArray("menus").remove(3);
        h.getJSONArray("banners").remove(1);
        serve(data);
        View root = home().get().getWindow().getDecorView();
        assertEquals("DR20002", text(root, R.id.ups_tv_main_uic));
        // The amounts are shown with two decimals: 3.2 shows as 3.20 and 0.4 as 0.40.
        assertEquals("3.20", text(root, R.id.ups_tv_now_balance));
        assertEquals("0.40", text(root, R.id.ups_tv_today_earn));
        // The total counts up over time instead of being set at once, so the test waits for the
        // final value 9.90.
        waitFor("total to count up", () -> "9.90".equals(text(root, R.id.ups_tv_main_total_points)));
        assertMenusAndBanners(root, 1, "每日签到", "赚钱任务", "更多任务");
        // The events page URL comes from the reply, with vc=10 and vn=V1.9 appended as the query.
        assertEquals("http://api.service.example/act/welcome?vc=10&vn=V1.9", eventsPage().getUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // lockearn keys map to string cache keys: p to lock_strategy, s to lock_sound and v to
        // lock_vibrate. The wallratio domob value maps to ups_wallratio_domob.
        String[][] kept = {{"ups_wallratio_domob", "0.6"}, {"ups_user_id", "20002"}, {"ups_uid", "u20002"},
                {"lock_strategy", "order"}, {"lock_sound", "0"}, {"lock_vibrate", "1"}};
        for (String[] k : kept) {
            assertEquals(k[0], k[1], cache(k[0]));
        }
        // These four settings are stored as ints. They are read with a default of -1, so a missing
        // key fails the assertion instead of matching.
        for (String[] k : new String[][] {{"lock_on", "0"}, {"lock_time", "15"}, {"lock_max", "5"}, {"user_binded", "1"}}) {
            assertEquals(k[0], Integer.parseInt(k[1]), Proxy_Common_CacheManager.getCache(mApp, k[0], -1));
        }
        // A request to /dianru/data at the stub shows that the task list went on to load the offer
        // walls after the home was filled.
        waitFor("the task fill to load the walls", () -> !mServer.requests("/dianru/data").isEmpty());
    }

    @Test
    public void homeBranchesOnStatusActivityAndErrorReplies() throws Exception {
        JSONObject data = data();
        // Status 1 with an empty act and an activity URL. The home should leave ups_uid empty,
        // cache the bind tip and open the activity URL in the events popup.
        data.getJSONObject("home").put("status", 1).put("act", "").put("activity", "http://www.service.example/act/summer");
        serve(data);
        home();
        assertEquals("", cache("ups_uid"));
        assertEquals("绑定手机号后可在任意设备登录", cache("user_bindtip"));
        assertEquals("http://www.service.example/act/summer?vc=10&vn=V1.9", eventsPage().getUrl());
        // An empty users array makes the home toast the server's "user does not exist" text
        // instead of filling the page.
        serve(data.put("users", new JSONArray()));
        home();
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingOrComingBackRefreshesTheBalance() throws Exception {
        ActivityController<UpsMainActivity> controller = home();
        View root = controller.get().getWindow().getDecorView();
        // Adding 5 points at the stub raises the balance from 12.50 to 17.50 and the total from
        // 35.80 to 40.80, but only once a pull fetches them.
        mServer.addPoints(PHONE, 5);
        pull(root.findViewById(R.id.ups_sv_main_pull));
        waitFor("pulled balance", () -> "17.50".equals(text(root, R.id.ups_tv_now_balance))
                && "40.80".equals(text(root, R.id.ups_tv_main_total_points)));
        mServer.addPoints(PHONE, 1);
        // Pausing and resuming must fetch again: one more point gives 18.50.
        controller.pause().resume();
        waitFor("balance on return", () -> "18.50".equals(text(root, R.id.ups_tv_now_balance)));
    }

    @Test
    public void aFailedPullEndsTheRefreshSoTheNextPullWorks() throws Exception {
        View root = home().get().getWindow().getDecorView();
        // With the server stopped, the pull fails. The toast and the hidden header progress bar
        // show that the refresh state was reset.
        mServer.stop();
        pull(root.findViewById(R.id.ups_sv_main_pull));
        waitFor("the network toast", () -> mApp.getString(R.string.ups_net_check_network).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, root.findViewById(R.id.header_progressbar).getVisibility());
        // A fresh default stub starts at 12.50 again, so seeing 17.50 after adding 5 proves the
        // second pull ran.
        mServer = StubServer.startDefault().useAsProxy();
        mServer.addPoints(PHONE, 5);
        pull(root.findViewById(R.id.ups_sv_main_pull));
        waitFor("the balance of the next pull", () -> "17.50".equals(text(root, R.id.ups_tv_now_balance)));
    }

    @Test
    public void exchangeUserCentreMenusAndBannersLeaveTheHomeAndBackExits() throws Exception {
        UpsMainActivity home = home().get();
        // Each click must start exactly one activity, because started and browser consume the next
        // started intent in order.
        home.findViewById(R.id.ups_btn_exchange).performClick();
        browser("兑换提现", "http://www.service.example/exchange/index");
        home.findViewById(R.id.ups_iv_menu_setting).performClick();
        browser("用户中心", "http://www.service.example/user/info");
        GridView grid = (GridView) home.findViewById(R.id.gv_ups_main);
        grid.performItemClick(null, 0, 0);
        // Grid item 0 opens the sign-in page in the browser with the cdn extra set to 1.
        assertEquals(1, browser("每日签到", "/task/sign").getIntExtra("cdn", -1));
        grid.performItemClick(null, 1, 1);
        assertEquals("赚钱任务", started(UpsZhuanTaskActivity.class).getStringExtra("title"));
        grid.performItemClick(null, 2, 2);
        // Grid item 2 only shows a toast and starts nothing.
        assertEquals("中亿积分墙", ShadowToast.getTextOfLatestToast());
        bannerPager(home.getWindow().getDecorView()).getChildAt(0).performClick();
        browser("新人红包", "http://www.service.example/act/newbie");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and toasts. It finishes the splash but not the home;
        // the second press finishes the home.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
        assertTrue(mSplash.get().isFinishing());
        assertFalse(home.isFinishing());
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(home.isFinishing());
    }

    @Test
    public void eventPopupClosesRefreshesAndInstallsItsDownload() throws Exception {
        UpsMainActivity home = home().get();
        Dialog events = ShadowDialog.getLatestDialog();
        WebView page = eventsPage();
        // The home's events dialog must switch off WebView debugging. resetStatics set the flag to
        // true first.
        assertFalse(DebuggingWebView.sEnabled);
        ((JSEventsInterface) shadowOf(page).getJavascriptInterface("ups_sdk_events")).onClose();
        assertFalse(events.isShowing());
        String apk = "http://cdn.service.example/download/event.apk";
        // An APK download started from the events page is handed to DownloadManager. The queued
        // request's URI must match the link.
        shadowOf(page).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = dm.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        assertEquals(apk, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        // Marking the request successful and broadcasting its id makes the home start an
        // ACTION_VIEW intent with the APK MIME type to install it. idle lets the receiver run
        // first.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle(10);
        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // count is reset again so that the second home shows a fresh events dialog for the 102
        // action.
        setStatic(UpsMainActivity.class, "count", 0);
        View again = Robolectric.buildActivity(UpsMainActivity.class, mHomeIntent).setup().get().getWindow().getDecorView();
        events = ShadowDialog.getLatestDialog();
        mServer.addPoints(PHONE, 2);
        ((JSEventsInterface) shadowOf(eventsPage()).getJavascriptInterface("ups_sdk_events")).doSomething(102, 0, "");
        assertFalse(events.isShowing());
        waitFor("refresh after 102", () -> "14.50".equals(text(again, R.id.ups_tv_now_balance)));
    }

    @Test
    public void fragmentFillsTheHomeFromArgumentsOrServerAndOpensTheHostList() throws Exception {
        // The JSON body the splash passed to the home. Type 3000 hands it to the fragment; type
        // 3001 passes null, so the fragment must fetch the same data from the server.
        String json = homeIntent().getStringExtra("home_json");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpsZhuanFragment fragment = null;
        for (int type : new int[] {3000, 3001}) {
            setStatic(UpsZhuanFragment.class, "count", 0);
            Bundle args = new Bundle();
            args.putInt("ups_main_type", type);
            args.putString("home_json", type == 3000 ? json : null);
            fragment = new UpsZhuanFragment();
            fragment.setArguments(args);
            // commitNow attaches the fragment at once, so getView is not null on the next line.
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
            View root = fragment.getView();
            waitFor("fragment " + type + " to fill", () -> "35.80".equals(text(root, R.id.ups_tv_main_total_points)));
            assertEquals("DR10001", text(root, R.id.ups_tv_main_uic));
            assertEquals("12.50", text(root, R.id.ups_tv_now_balance));
            assertMenusAndBanners(root, 2, "每日签到", "赚钱任务", "更多任务", "邀请好友");
            assertFalse(DebuggingWebView.sEnabled);
            // Set back to true so that the next fragment also has to turn debugging off by itself.
            DebuggingWebView.sEnabled = true;
        }
        View title = fragment.getView().findViewById(R.id.ups_tv_head_title);
        // Eight title clicks must not open the host list; the ninth opens HttpUtilsDialog.
        for (int i = 0; i < 8; i++) {
            title.performClick();
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof HttpUtilsDialog);
        title.performClick();
        Dialog hosts = ShadowDialog.getLatestDialog();
        assertTrue(hosts instanceof HttpUtilsDialog && hosts.isShowing());
        ((ListView) hosts.findViewById(R.id.ups_lv_http_utils)).performItemClick(null, 0, 0);
        assertEquals("http://api.service.example", ShadowToast.getTextOfLatestToast());
        assertFalse(hosts.isShowing());
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField finds private fields only on owner itself. The null target works
        // because every field set here is static.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static JSONObject data() throws Exception {
        // A relative path, resolved against the test working directory. Each call parses a fresh
        // copy, so edits made by one test stay in that test.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/server.json")), StandardCharsets.UTF_8));
    }

    private void serve(JSONObject data) throws Exception {
        // The old stub is stopped before the new one starts. useAsProxy sends the app's requests
        // to the new stub.
        mServer.stop();
        mServer = StubServer.start(data.toString()).useAsProxy();
    }

    private Intent homeIntent() throws InterruptedException {
        mSplash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Gives the splash time to show its loading dialog, get the reply and start the home
        // before started reads the intent.
        idle(1100);
        return mHomeIntent = started(UpsMainActivity.class);
    }

    private ActivityController<UpsMainActivity> home() throws InterruptedException {
        return Robolectric.buildActivity(UpsMainActivity.class, homeIntent()).setup();
    }

    private String cache(String key) {
        // The default is "", so a missing key and an empty stored value both read as "".
        return Proxy_Common_CacheManager.getCache(mApp, key, "");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static WebView eventsPage() {
        // Expects the latest dialog to be the events popup; any later dialog would make this cast
        // or look up the wrong view.
        return (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_packet_main);
    }

    private static ViewPager bannerPager(View root) {
        // The pager is taken as the first child of the banner container, not found by id.
        return (ViewPager) ((ViewGroup) root.findViewById(R.id.iv_main_ad_banner_view)).getChildAt(0);
    }

    private static void assertMenusAndBanners(View root, int banners, String... titles) {
        GridView grid = (GridView) root.findViewById(R.id.gv_ups_main);
        assertEquals(titles.length, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            // Each cell is built through the adapter, so titles are checked without waiting for
            // the grid's layout.
            assertEquals(titles[i], text(grid.getAdapter().getView(i, null, grid), R.id.ups_tv_grid_title));
        }
        assertEquals(banners, bannerPager(root).getAdapter().getCount());
    }

    private static Intent browser(String title, String url) throws InterruptedException {
        // Fails unless the next started activity is UpsBrowserActivity. It then checks the title
        // and url extras and returns the intent for further checks.
        Intent intent = started(UpsBrowserActivity.class);
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
        return intent;
    }

    private static void pull(View view) {
        // All four events share the same timestamp t.
        long t = SystemClock.uptimeMillis();
        // At x 100, the finger goes down at y 10, moves to 300 and then 700, and lifts at 700: a
        // drag of 690 pixels down.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 700},
                {MotionEvent.ACTION_UP, 700}};
        for (int[] move : moves) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
        }
    }
}

/*
 * Drives the task screens under Robolectric against StubServer data. Each test builds the
 * task-list activity, waits for a tab's ListView to reach an exact row count, then taps rows and
 * builds the started detail or day-task activity from the captured intent. Most tests reshape the
 * data read from stubs/data/server.json and restart the server through serve before any screen is
 * built. The helpers read row names and detail texts by inflating adapter views, and download
 * steps the main looper one task at a time while recording the download button's states. The last
 * test calls the sequencing utilities directly on a background thread and checks their merge,
 * dedup and sort.
 */
package com.ixvevel.daren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.tasks.DianjoyOfferWall;
import com.daldarix.upsdk.tasks.DianruOfferWall;
import com.daldarix.upsdk.tasks.DowOfferWall;
import com.daldarix.upsdk.tasks.UPSTaskService;
import com.daldarix.upsdk.tasks.YoumiOfferWall;
import com.daldarix.upsdk.tasks.ZhuanPlatform;
import com.daldarix.upsdk.tasks.ZhuanTaskUtils;
import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.ui.UpsDayTaskActivity;
import com.daldarix.upsdk.ui.UpsTaskDetailActivity;
import com.daldarix.upsdk.ui.UpsZhuanTaskActivity;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.view.DownloadProgress;
import com.daldarix.upsdk.utils.view.TaskMsgDialog;
import com.ixvevel.daren.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import cn.dow.android.DOW;

public class TaskScreensTest extends AppTestBase {
    /**
     * The four detail TextViews whose texts lines joins with '|' ahead of the step rows, as in the
     * expected strings of taskDetailShowsEachWallAndStartsItsDownload.
     */
    private static final int[] DETAIL = {R.id.ups_tv_td_pkgname, R.id.ups_tv_td_pkgsize, R.id.ups_tv_td_steps, R.id.ups_tv_td_points};
    /**
     * The states download records for a successful download: the label before the click, the text
     * right after it, 进度 for every frame in state 1, then the success text, with each one recorded
     * once.
     */
    private static final List<String> DOWNLOADED = asList("下载安装", "即将开始下载......", "进度", "下载成功,请安装!");

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void cache(String key, String value) {
        // Seeds a cache entry that the screens read, such as the wall notices or
        // ups_wallratio_domob, and must run before the activity is built.
        Proxy_Common_CacheManager.saveCache(app(), key, value, -1);
    }

    /** The default data with the DOW download offer on its own package, so the list keeps it. */
    private void serveWithDowOffer(String youmiUrl) throws Exception {
        // The default data is read fresh on each call, so these edits never reach other tests. The
        // first youmi offer's "m" is replaced by the given URL: one test passes an APK path under
        // /download/, which StubServer answers with bytes, and another passes a /dianru/deep path,
        // whose download is then expected to fail.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/server.json")), "UTF-8"));
        data.getJSONObject("dow").getJSONArray("normal").getJSONObject(0).put("pack_name", "com.example.weather2");
        data.getJSONObject("youmi").getJSONArray("offers").getJSONObject(0).put("m", youmiUrl);
        serve(data);
    }

    private void serve(JSONObject data) throws Exception {
        // The running server is stopped before the replacement starts, and useAsProxy points
        // http.proxyHost and http.proxyPort at the new port, so later requests see only the new
        // data.
        mServer.stop();
        mServer = StubServer.start(data.toString()).useAsProxy();
    }

    private static View page(FragmentActivity a, int tab) {
        // Takes the tab's page as the fragment at that index in getFragments(), so this assumes
        // the fragment manager holds only the pager pages, in tab order.
        return a.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView l) {
        List<String> out = new ArrayList<>();
        // Inflates each row through the adapter with no convert view and reads its name TextView.
        // A list with no adapter yet gives an empty result, so tasks can poll before the list is
        // bound.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            out.add(text(l.getAdapter().getView(i, null, l), R.id.ups_tv_zhuan_name));
        }
        return out;
    }

    private static ListView tasks(FragmentActivity a, int tab, int rows) throws InterruptedException {
        ListView l = page(a, tab).findViewById(R.id.task_list);
        // The condition is an exact count: with 7 expected, a list showing 8 rows never satisfies
        // it.
        waitFor(rows + " rows", () -> names(l).size() == rows);
        return l;
    }

    private static UpsZhuanTaskActivity taskList() {
        // setup() takes the activity through create, start, resume and visible, so its pager
        // fragments are attached when this returns.
        return Robolectric.buildActivity(UpsZhuanTaskActivity.class).setup().get();
    }

    private static Intent tap(ListView l, String name, Class<?> screen) throws InterruptedException {
        // Finds the row by its displayed name and clicks it with the index as both position and
        // id. A name not in the list gives -1, which is then passed to the adapter.
        int i = names(l).indexOf(name);
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        return started(screen);
    }

    private static <T extends Activity> T open(ListView l, String name, Class<T> screen) throws InterruptedException {
        // Robolectric only records started activities, so the target screen is built here from the
        // intent the click produced.
        T a = Robolectric.buildActivity(screen, tap(l, name, screen)).setup().get();
        // The latest dialog right after setup is taken as the loading dialog. If no dialog has
        // been shown it is null, and the wait passes at once.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(name + " to load", () -> loading == null || !loading.isShowing());
        return a;
    }

    /**
     * Joins the given TextViews' texts, each followed by '|', then adds each row of the
     * extra-steps list as description plus point followed by ';'. For 新闻头条 this gives
     * "新闻头条|8.6M|下载安装后注册账号并体验3分钟|￥1.5|第2天打开体验1分钟+0.5元;". A screen without that list adds no step
     * part.
     */
    private static String lines(Activity d, int... ids) {
        View v = d.getWindow().getDecorView();
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(text(v, id)).append('|');
        }
        ListView steps = v.findViewById(R.id.nslv_task_detail_steps_extra);
        for (int i = 0; steps != null && i < steps.getAdapter().getCount(); i++) {
            View row = steps.getAdapter().getView(i, null, steps);
            s.append(text(row, R.id.ups_tv_step_desc)).append(text(row, R.id.ups_tv_step_point)).append(';');
        }
        return s.toString();
    }

    /** Clicks the download button and runs the main looper task by task, noting each state the button shows. */
    private static List<String> download(Activity d, String last) throws InterruptedException {
        DownloadProgress p = d.findViewById(R.id.dp_task_detail_download);
        // The record starts with the button's label before the click, read from its mCurrentText
        // field.
        List<String> seen = new ArrayList<>(asList((String) ReflectionHelpers.getField(p, "mCurrentText")));
        p.performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 3000 rounds and stops once the last recorded state equals last. When the
        // looper is idle it sleeps 5 ms so that background work can post more tasks, which means
        // idle rounds alone can take about 15 s.
        for (int i = 0; i < 3000 && !last.equals(seen.get(seen.size() - 1)); i++) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            // State 1 is recorded as 进度 whatever text it shows, so every frame in that state
            // collapses into one entry.
            String now = (int) ReflectionHelpers.getField(p, "mState") == 1 ? "进度" : ReflectionHelpers.getField(p, "mCurrentText");
            // Only changes are appended, so a state that repeats across rounds appears once in its
            // place in the sequence.
            if (!now.equals(seen.get(seen.size() - 1))) {
                seen.add(now);
            }
        }
        return seen;
    }

    private static void waitForFile(String name) throws InterruptedException {
        File apk = new File(app().getCacheDir(), name);
        // 65536 is the body length StubServer writes for /download/ paths when its data sets no
        // download_size, so this waits until a body of that length is in the cache directory under
        // the given name.
        waitFor(name, () -> apk.length() == 65536);
    }

    /**
     * The MAIN/LAUNCHER filter lets a launch lookup for pkg resolve to pkg.Main. With
     * com.example.reader installed, its detail button reads 打开体验, and with com.example.tapgame
     * installed, its open click starts an activity in that package.
     */
    private static void install(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void taskListMergesWallsPerTabAndOpensEachKind() throws Exception {
        // The notices are cached before the activity is built. The down notice is expected on tab
        // 0 and the deep notice on tab 1.
        cache("ups_wall_notice_down", "下载提示");
        cache("ups_wall_notice_deep", "签到提示");
        UpsZhuanTaskActivity a = taskList();
        ViewPager pager = a.findViewById(R.id.ups_zhuan_task_viewpager);
        ViewGroup tabs = a.findViewById(R.id.usp_zhuan_task_tablayout);
        // Tab 0 shows two own-media rows first, then the wall offers. Without the ownmedia data
        // only the last five remain, as ownMediaReplyWithoutDataStillListsTheWalls shows.
        ListView normal = tasks(a, 0, 7);
        assertEquals(asList("关注公众号", "填写问卷", "免费小说", "记账本", "新闻头条", "畅听音乐", "天天天气"), names(normal));
        // Clicking the tab header must move the pager, which getCurrentItem checks before tab 1's
        // list is read.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // 畅听音乐 and 免费小说 appear on both tabs, as normal offers on tab 0 and as day tasks on tab 1.
        ListView extend = tasks(a, 1, 6);
        assertEquals(asList("开心消消乐园", "健身打卡", "快看视频", "手机清理", "畅听音乐", "免费小说"), names(extend));
        for (int tab = 0; tab < 2; tab++) {
            assertTrue(page(a, tab).findViewById(R.id.ups_tv_task_list_notice).isShown());
            assertEquals(tab == 0 ? "下载提示" : "签到提示", text(page(a, tab), R.id.ups_tv_task_list_notice));
        }
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
        // An own-media row toasts its name and opens UpsBrowserActivity with its url extra. A tab
        // 0 wall row opens the detail screen and a tab 1 row opens the day-task screen, each
        // carrying the ZhuanPlatform in task_object.
        Intent web = tap(normal, "关注公众号", UpsBrowserActivity.class);
        assertEquals("关注公众号", ShadowToast.getTextOfLatestToast());
        assertEquals("http://www.service.example/media/follow", web.getStringExtra("url"));
        Intent detail = tap(normal, "免费小说", UpsTaskDetailActivity.class);
        assertEquals(ZhuanPlatform.TASK_TYPE.DIANJOY, ((ZhuanPlatform) detail.getSerializableExtra("task_object")).getmTaskType());
        Intent day = tap(extend, "开心消消乐园", UpsDayTaskActivity.class);
        assertEquals(ZhuanPlatform.TASK_TYPE.YOUMI, ((ZhuanPlatform) day.getSerializableExtra("task_object")).getmTaskType());
    }

    @Test
    public void emptyWallsShowTheNoListViewAndTasksBackHideIt() throws Exception {
        UpsZhuanTaskActivity a = taskList();
        ListView list = tasks(a, 0, 7);
        // Empty data makes StubServer answer every wall with empty lists before the refresh runs.
        serve(new JSONObject());
        View swipe = page(a, 0).findViewById(R.id.task_swipe);
        // The refresh listener is read from SwipeRefreshLayout's mListener field and called
        // directly, skipping the pull gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        refresh.onRefresh();
        ViewGroup frame = (ViewGroup) swipe.getParent();
        // The empty view is looked up as the second child of the swipe layout's parent, so this
        // depends on the screen placing it right after the swipe layout.
        waitFor("the empty view", () -> frame.getChildAt(1) instanceof TextView);
        assertTrue(frame.getChildAt(1).isShown());
        mServer.stop();
        // Back on the default data, the same listener must hide the empty view again and refill
        // the original ListView with 7 rows.
        mServer = StubServer.startDefault().useAsProxy();
        refresh.onRefresh();
        waitFor("the tasks without the empty view", () -> !frame.getChildAt(1).isShown());
        assertEquals(7, names(list).size());
        assertTrue(list.isShown());
    }

    @Test
    public void aLoadThatFailsPartWayLetsTheNextPullLoad() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/server.json")), "UTF-8"));
        // With setup_tips missing from the first DOW normal offer, the first load shows 6 rows,
        // and 記账本 is expected only after a later pull on the default data.
        data.getJSONObject("dow").getJSONArray("normal").getJSONObject(0).remove("setup_tips");
        serve(data);
        UpsZhuanTaskActivity a = taskList();
        ListView list = tasks(a, 0, 6);
        // Waits until StubServer has logged a /dow/list request, so the partial load has reached
        // the DOW wall before the data is swapped.
        waitFor("the DOW list", () -> !mServer.requests("/dow/list").isEmpty());
        mServer.stop();
        mServer = StubServer.startDefault().useAsProxy();
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(page(a, 0).findViewById(R.id.task_swipe), "mListener");
        // Each check calls onRefresh again, so the wait keeps pulling until one pull brings back
        // 记账本 instead of relying on a single pull being accepted.
        waitFor("a pull to load all walls", () -> {
            refresh.onRefresh();
            return names(list).contains("记账本");
        });
    }

    @Test
    public void detailLetsGoOfTheDowListenerAndClosesTheLoadingWhenTheStepsFail() throws Exception {
        // With the DOW offer on its own package, tab 0 has 8 rows, 天气通 among them.
        serveWithDowOffer("http://cdn.service.example/download/news.apk");
        ListView normal = tasks(taskList(), 0, 8);
        ActivityController<UpsTaskDetailActivity> dow = Robolectric.buildActivity(UpsTaskDetailActivity.class,
                tap(normal, "天气通", UpsTaskDetailActivity.class)).setup();
        // The DOW detail screen must register itself as DOW's mDownloadListener while it lives,
        // and destroying it must set that field back to null.
        assertEquals(dow.get(), ReflectionHelpers.getField(DOW.getInstance(app()), "mDownloadListener"));
        dow.destroy();
        assertNull(ReflectionHelpers.getField(DOW.getInstance(app()), "mDownloadListener"));
        // StubServer.stop leaves the proxy properties set, so the detail's step requests are
        // refused. open then passes only if the loading dialog is dismissed on that failure.
        mServer.stop();
        open(normal, "记账本", UpsTaskDetailActivity.class);
    }

    @Test
    public void ownMediaReplyWithoutDataStillListsTheWalls() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/server.json")), "UTF-8"));
        // Without ownmedia, /ad/tasklist answers code 0 with no data entry, because JSONObject.put
        // with a null value removes the key, and the list still shows the five wall rows.
        data.remove("ownmedia");
        serve(data);
        assertEquals(asList("免费小说", "记账本", "新闻头条", "畅听音乐", "天天天气"), names(tasks(taskList(), 0, 5)));
    }

    @Test
    public void taskDetailShowsEachWallAndStartsItsDownload() throws Exception {
        serveWithDowOffer("http://cdn.service.example/download/news.apk");
        // Robolectric only records startService calls, so the service is built and created
        // directly.
        Robolectric.buildService(UPSTaskService.class).create();
        // The same ratio is set in the sequence test, where the DOW weather offer comes out at
        // 0.75 with a 0.25 second step, matching the 天气通 line below.
        cache("ups_wallratio_domob", "0.5");
        ListView normal = tasks(taskList(), 0, 8);
        UpsTaskDetailActivity d = open(normal, "新闻头条", UpsTaskDetailActivity.class);
        assertEquals("新闻头条|8.6M|下载安装后注册账号并体验3分钟|￥1.5|第2天打开体验1分钟+0.5元;", lines(d, DETAIL));
        // The download must run to the success text through exactly the four DOWNLOADED states.
        assertEquals(DOWNLOADED, download(d, "下载成功,请安装!"));
        d = open(normal, "天气通", UpsTaskDetailActivity.class);
        assertEquals("天气通|4.8M|安装并打开体验1分钟|￥0.75|安装并打开体验1分钟+0.75元;第2天再打开+0.25元;", lines(d, DETAIL));
        assertEquals(DOWNLOADED, download(d, "下载成功,请安装!"));
        d = open(normal, "免费小说", UpsTaskDetailActivity.class);
        assertEquals("免费小说|9.4M|安装后阅读5分钟|￥1.2|安装后阅读5分钟+0.8元;第2天阅读5分钟+0.4元;", lines(d, DETAIL));
        // This click is checked through StubServer's log instead of a file: a /dianjoy/task
        // request with key 免费小说 and type ADLIST.
        d.findViewById(R.id.dp_task_detail_download).performClick();
        waitFor("the Dianjoy task", () -> dianjoyTasks().contains("免费小说 ADLIST"));
        d = open(normal, "记账本", UpsTaskDetailActivity.class);
        assertEquals("记账本|6.3M|安装后打开体验1分钟|￥2.0|安装后打开体验1分钟+2元;", lines(d, DETAIL));
        d.findViewById(R.id.dp_task_detail_download).performClick();
        // The ledger offer's download is checked by its APK in the cache directory reaching the
        // expected length.
        waitForFile("com.example.ledger.apk");
    }

    @Test
    public void taskDetailBannerInfoDialogInstalledAppAndFailedDownload() throws Exception {
        serveWithDowOffer("http://cdn.service.example/dianru/deep?adid=0");
        Robolectric.buildService(UPSTaskService.class).create();
        // The package is installed before the list loads, so the 免费小说 detail button shows 打开体验
        // instead of the download label.
        install("com.example.reader");
        ListView normal = tasks(taskList(), 0, 8);
        UpsTaskDetailActivity d = open(normal, "免费小说", UpsTaskDetailActivity.class);
        assertEquals("打开体验", ReflectionHelpers.getField(d.findViewById(R.id.dp_task_detail_download), "mCurrentText"));
        ImageView icon = d.findViewById(R.id.ups_iv_td_icon), banner = d.findViewById(R.id.ups_nwiv_td_ads);
        // Both images must be set before the banner is clicked.
        waitFor("the icon and banner", () -> icon.getDrawable() != null && banner.getDrawable() != null);
        // StubServer picks the banner by the package's hashCode modulo the number of home banners,
        // so the expected title and url depend on the package name and the banner list in the
        // data.
        banner.performClick();
        Intent web = started(UpsBrowserActivity.class);
        assertEquals(asList("新人红包", "http://www.service.example/act/newbie"), asList(web.getStringExtra("title"), web.getStringExtra("url")));
        d.findViewById(R.id.ups_tv_task_stepinfos).performClick();
        // The dialog's text is compared with the TaskMsgDialog constant rendered through
        // Html.fromHtml, not with the raw markup.
        assertEquals(Html.fromHtml(TaskMsgDialog.TASK_YOUMI).toString(), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ups_tv_task_info));
        d = open(normal, "天气通", UpsTaskDetailActivity.class);
        d.findViewById(R.id.ups_tv_task_stepinfos).performClick();
        assertEquals(Html.fromHtml(TaskMsgDialog.TASK_DOW).toString(), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ups_tv_task_info));
        d = open(normal, "新闻头条", UpsTaskDetailActivity.class);
        // With the /dianru/deep URL, the states go straight from the starting text to the failure
        // text, with no 进度 entry.
        assertEquals(asList("下载安装", "即将开始下载......", "下载失败,请稍候重试!"), download(d, "下载失败,请稍候重试!"));
    }

    @Test
    public void dayTaskShowsTodaysStepAndOpensTheTaskOnEachWall() throws Exception {
        Robolectric.buildService(UPSTaskService.class).create();
        // Only tapgame is installed, so only the first day task's open click is checked as a
        // launch. The others are checked through files and requests.
        install("com.example.tapgame");
        UpsZhuanTaskActivity a = taskList();
        ViewGroup tabs = a.findViewById(R.id.usp_zhuan_task_tablayout);
        tabs.getChildAt(1).performClick();
        ListView extend = tasks(a, 1, 6);
        // Each row holds the task name, today's step and the reward. The expected line built from
        // them must equal the three day-screen TextViews joined by '|'.
        String[][] rows = {
                {"开心消消乐园", "第3天再玩5分钟", "0.8"}, {"健身打卡", "第2天打开打卡", "1"}, {"快看视频", "第2天观看3个视频", "0.4"},
                {"手机清理", "安装后打开", "0.5"}, {"畅听音乐", "签到领红包", "0.2"}, {"免费小说", "再读10分钟", "0.3"}};
        List<Activity> days = new ArrayList<>();
        for (String[] row : rows) {
            UpsDayTaskActivity d = open(extend, row[0], UpsDayTaskActivity.class);
            String expected = "“" + row[0] + "”今日的签到任务是|" + row[1] + "|完成当前任务+" + row[2] + "元|";
            // lines is read again inside each wait, so texts set after the activity opens still
            // count.
            waitFor(row[0], () -> expected.equals(lines(d, R.id.tv_day_task_name, R.id.tv_day_task_steps, R.id.tv_day_task_point)));
            days.add(d);
        }
        // The first day screen's mAppDetailObject must be set before the open buttons are clicked.
        waitFor("the Youmi detail", () -> ReflectionHelpers.getField(days.get(0), "mAppDetailObject") != null);
        // All six open buttons are clicked, then each outcome is awaited: a launch for tapgame,
        // APK files for the fitness and video tasks, and three /dianjoy/task requests for dj-301
        // to dj-303.
        for (Activity d : days) {
            d.findViewById(R.id.tv_day_task_openapp).performClick();
        }
        assertEquals("com.example.tapgame", shadowOf(days.get(0)).getNextStartedActivity().getComponent().getPackageName());
        waitForFile("com.example.fitness.apk");
        waitForFile("com.example.video.apk");
        Set<String> dianjoy = new HashSet<>(asList("dj-303 ADINSTALLTASKLIST", "dj-302 ADTIMETASKLIST", "dj-301 ADSIGNTASKLIST"));
        waitFor("the Dianjoy tasks", () -> dianjoy.equals(dianjoyTasks()));
    }

    /**
     * Runs the load on a new thread until waitFor sees it done. task.get() then returns the
     * result, or throws the load's exception wrapped in an ExecutionException.
     */
    private static <T> T offMain(Callable<T> load) throws Exception {
        FutureTask<T> task = new FutureTask<>(load);
        new Thread(task).start();
        waitFor("the wall", task::isDone);
        return task.get();
    }

    /**
     * Formats each task as package, total point, current point and current description, compares
     * the whole list in order, and returns tasks so the call can be passed straight to addAll.
     */
    private static List<ZhuanPlatform> check(List<ZhuanPlatform> tasks, String... expected) {
        List<String> seen = new ArrayList<>();
        for (ZhuanPlatform t : tasks) {
            seen.add(t.getAppPkgName() + " " + t.getPoint() + " " + t.getCurrentPoint() + " " + t.getCurrentDesc());
        }
        assertEquals(asList(expected), seen);
        return tasks;
    }

    @Test
    public void sequencesKeepUnitsCurrentStepAndFiltersThenDedupAndSortByReward() throws Exception {
        Context c = app();
        cache("ups_wallratio_domob", "0.5");
        ArrayList<ZhuanPlatform> all = new ArrayList<>();
        // Only the normal lists go into all, giving indices 0 newsreader 2.0, 1 youmi weather 0.9,
        // 2 reader 2.4, 3 music 1.2, 4 DOW weather 0.75 and 5 ledger 2.0. The extend lists are
        // checked but never merged.
        all.addAll(check(offMain(() -> ZhuanTaskUtils.sequenceYoumi(false, YoumiOfferWall.getInstance(c).loadYoumiNormal())),
                "com.example.newsreader 2.0 1.5 下载安装后<b>注册账号</b>并体验3分钟", "com.example.weather 0.9 0.9 从应用商店安装并打开"));
        // The extend sequencing gives a current point apart from the total, here 0.8 for today's
        // step against 3.8 overall.
        check(offMain(() -> ZhuanTaskUtils.sequenceYoumi(true, YoumiOfferWall.getInstance(c).loadYoumiExtend())),
                "com.example.tapgame 3.8 0.8 第3天再玩5分钟");
        all.addAll(check(offMain(() -> ZhuanTaskUtils.sequenceDianjoy(false, DianjoyOfferWall.getInstance(c).loadDianjoyNormal())),
                "com.example.reader 2.4 1.2 安装后阅读5分钟", "com.example.music 1.2 0.6 安装后播放一首歌"));
        // Extend tasks from this wall come back with a total of 0.0 and only the current step's
        // reward.
        check(offMain(() -> ZhuanTaskUtils.sequenceDianjoy(true, DianjoyOfferWall.getInstance(c).loadDianjoyExtend())),
                "com.example.reader 0.0 0.3 再读10分钟", "com.example.music 0.0 0.2 签到领红包", "com.example.cleaner 0.0 0.5 安装后打开");
        all.addAll(check(offMain(() -> ZhuanTaskUtils.sequenceDow(c, DowOfferWall.getInstance(c).loadDowNormal())),
                "com.example.weather 0.75 0.75 安装并打开体验1分钟"));
        // At this point the last element of all is the DOW weather task, and its second step is
        // worth 0.25.
        assertEquals(0.25, all.get(all.size() - 1).getList().get(1).getTask_point(), 0);
        check(offMain(() -> ZhuanTaskUtils.sequenceDow(c, DowOfferWall.getInstance(c).loadDowExtend())),
                "com.example.video 0.5 0.2 第2天观看3个视频");
        all.addAll(check(offMain(() -> ZhuanTaskUtils.sequenceDianru(DianruOfferWall.getInstance(c).loadDianruNormal())),
                "com.example.ledger 2.0 2.0 安装后打开体验1分钟"));
        check(offMain(() -> ZhuanTaskUtils.sequenceDianru(DianruOfferWall.getInstance(c).loadDianruExtend())),
                "com.example.fitness 1.0 1.0 第2天打开打卡");
        ArrayList<ZhuanPlatform> unique = ZhuanTaskUtils.removeDuplicates(all);
        Collections.sort(unique);
        // Dedup drops all.get(4), the DOW task sharing com.example.weather with all.get(1). The
        // sort then orders the rest by total point from high to low: 2.4, 2.0, 2.0, 1.2, 0.9.
        assertEquals(asList(all.get(2), all.get(5), all.get(0), all.get(3), all.get(1)), unique);
        // The two 2.0 entries compare as equal, and Collections.sort is stable, so their order
        // comes from the order removeDuplicates returns.
        assertEquals(0, unique.get(1).compareTo(unique.get(2)));
    }

    private Set<String> dianjoyTasks() {
        // Collects the key and type of each /dianjoy/task request StubServer has logged, as a set,
        // so repeats and order do not matter.
        Set<String> tasks = new HashSet<>();
        for (Map<String, String> p : mServer.requests("/dianjoy/task")) {
            tasks.add(p.get("key") + " " + p.get("type"));
        }
        return tasks;
    }
}

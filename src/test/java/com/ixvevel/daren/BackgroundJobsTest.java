/*
 * Runs the app's background work against the stub server and checks what it leaves behind. It
 * covers the task service that sets each ad SDK's ids and queues one auto-load, and the task
 * manager's 60-second list reuse. It also covers concurrent offer-wall loads, the task-list
 * screen's points watch, the screenshot watch a browser link starts, and the crash handler's log,
 * pass-on and upload. Each test swaps in a default exception handler that records messages, and
 * changes server data by restarting the stub with an edited copy of the data file.
 */
package com.ixvevel.daren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.daldarix.upsdk.UPS;
import com.daldarix.upsdk.UPSListener;
import com.daldarix.upsdk.core.ConfigState;
import com.daldarix.upsdk.tasks.DianjoyOfferWall;
import com.daldarix.upsdk.tasks.DianruOfferWall;
import com.daldarix.upsdk.tasks.MyTaskManager;
import com.daldarix.upsdk.tasks.ScreenshotService;
import com.daldarix.upsdk.tasks.UPSTaskService;
import com.daldarix.upsdk.tasks.ZhuanPlatform;
import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.ui.UpsZhuanTaskActivity;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.hongbaorl.DevInit;
import com.ixvevel.daren.stub.StubServer;
import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.sdk.DRSdk;
import com.zy.phone.SDKInit;

import cn.dow.android.DOW;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/** Task service, points watch, screenshot service and crash handler. */
public class BackgroundJobsTest extends AppTestBase {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Messages that reached the recording default handler; copy-on-write because crash threads add
     * to it while the test thread reads it.
     */
    private final List<String> mPassedOn = new CopyOnWriteArrayList<>();
    /**
     * The handler in place before the test, put back afterwards so the recording one does not
     * outlive the test.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    @Before
    public void freshSingletons() throws Exception {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // An uncaught exception on a helper thread is recorded here instead of going to the
        // runner, so the crash tests can count how often the app's handler passed one on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> mPassedOn.add(e.getMessage()));
    }

    @After
    public void restoreHandlers() {
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        // The UPS singleton outlives each test, so a listener set by one test is cleared here.
        UPS.getInstance().setUpsListener(null);
    }

    @Test
    public void homeStartsTaskServiceWhichInitsAdSdksAndSchedulesAutoLoad() throws Exception {
        // A unique user id per run, so the ids asserted below can only have come from this test's
        // server data.
        String userId = "u" + System.nanoTime();
        JSONObject data = data();
        data.getJSONArray("users").getJSONObject(0).put("id", userId);
        // The edited data must be served before home starts, because the ids the service hands to
        // the SDKs come from it.
        restart(data);
        startHome();
        // Home has started the task service; Robolectric only records the intent, so the service
        // is created by hand below.
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(UPSTaskService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UPSTaskService.class, service).create();
        ConfigState youmi = ConfigState.getInstance(mApp);
        // Each SDK must now hold the app id, the key where it takes one, and the user id from the
        // server data.
        assertEquals("YOUR_UM_PPID/YOUR_UM_PPKEY/" + userId, youmi.getAppId() + "/" + youmi.getAppSecret() + "/" + youmi.getUserId());
        assertTrue(youmi.isUsingServerCallBack());
        assertEquals("YOUR_DJ_PPID/" + userId, DevInit.getAppId() + "/" + DevInit.getCurrentUserID());
        assertEquals(userId, DOW.getInstance(mApp).getUserId());
        assertEquals("YOUR_DR_PPID/" + userId, AppConfig.getAppId() + "/" + AppConfig.getUserId());
        assertEquals("YOUR_ZY_PPID/" + userId, SDKInit.getAppId() + "/" + SDKInit.getUserId());
        // The auto-loader is reached by reflection on the shared manager; exactly one scheduled
        // reload should be queued.
        ScheduledThreadPoolExecutor autoLoad = (ScheduledThreadPoolExecutor) field(MyTaskManager.class,
                "mAdTaskAutoLoaderExecutor").get(MyTaskManager.getInstance(mApp));
        assertEquals(1, autoLoad.getQueue().size());
        // Shut down here so the queued reload cannot run on after the test; stopServer also clears
        // the shared manager.
        autoLoad.shutdownNow();
    }

    @Test
    public void taskListsAreReusedFor60sAndAnEmptyLoadKeepsTheOldList() throws Exception {
        // A manager of its own, so the last-load fields set below do not touch the shared
        // instance.
        MyTaskManager manager = new MyTaskManager(mApp);
        // The normal and extended loads, index 0 and 1 in every loop below.
        List<Callable<ArrayList<ZhuanPlatform>>> loads = List.of(manager::LoadNormalList, manager::LoadExtendList);
        List<ArrayList<ZhuanPlatform>> first = new ArrayList<>();
        for (Callable<ArrayList<ZhuanPlatform>> load : loads) {
            // Each load runs on its own thread while waitFor idles the main looper.
            first.add(inBackground(load));
        }
        JSONObject noOffers = data();
        // With all four wall sections gone, any list fetched now would be empty, so equal sizes
        // below prove the first lists were reused.
        for (String wall : new String[] {"youmi", "dow", "dianjoy", "dianru"}) {
            noOffers.remove(wall);
        }
        restart(noOffers);
        int[] sizes = {first.get(0).size(), first.get(1).size()};
        for (int i = 0; i < 2; i++) {
            assertTrue(sizes[i] > 0);
            // Within 60 seconds a second load returns a list of the same size even though the
            // server has no offers.
            assertEquals(sizes[i], inBackground(loads.get(i)).size());
        }
        for (String loaded : new String[] {"mLastLoadNormalList", "mLastLoadExtendList"}) {
            // Moving both stamps 61 000 ms back puts them past the 60-second window, so the next
            // loads fetch again.
            field(MyTaskManager.class, loaded).setLong(manager, System.currentTimeMillis() - 61_000);
        }
        for (int i = 0; i < 2; i++) {
            // A fetch that finds nothing yields null, and the first lists keep their size, so the
            // old list stays in use.
            assertNull(inBackground(loads.get(i)));
            assertEquals(sizes[i], first.get(i).size());
        }
    }

    @Test
    public void wallLoadsOfTheBackgroundAndAScreenAtOnceAllFinishAndEndTheirThreads() throws Exception {
        // The shared instances, as background work and a screen would both use them.
        DianjoyOfferWall dianjoy = DianjoyOfferWall.getInstance(mApp);
        DianruOfferWall dianru = DianruOfferWall.getInstance(mApp);
        List<FutureTask<List<?>>> loads = new ArrayList<>();
        for (Callable<List<?>> load : List.<Callable<List<?>>>of(dianjoy::loadDianjoyNormal, dianjoy::loadDianjoyExtend,
                dianru::loadDianruNormal, dianru::loadDianruExtend)) {
            // Four loads start at once on separate threads against the same two wall objects.
            loads.add(new FutureTask<>(load));
            new Thread(loads.get(loads.size() - 1)).start();
        }
        waitFor("every wall load", () -> loads.stream().allMatch(FutureTask::isDone));
        for (FutureTask<List<?>> load : loads) {
            // None may come back empty, which would show one load spoiling another's result.
            assertFalse(load.get().isEmpty());
        }
        // After the loads finish, no live thread may still have a frame in a nested class of
        // either wall, so any helper threads the loads start must also end.
        waitFor("the wall threads to end", () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().matches(".*(Dianjoy|Dianru)OfferWall\\$.*")));
    }

    @Test
    public void dianruLoadsEndWhenAnAdLacksItsScoreOrTheReplyItsLists() throws Exception {
        DianruOfferWall dianru = DianruOfferWall.getInstance(mApp);
        // Two bad replies: ads whose score field is removed from both the score and deep lists,
        // and an empty object with no lists at all.
        JSONObject noScores = data(), ads = noScores.getJSONObject("dianru");
        ads.getJSONArray("score").getJSONObject(0).remove("score");
        ads.getJSONArray("deep").getJSONObject(0).remove("score");
        for (JSONObject data : List.of(noScores, new JSONObject())) {
            restart(data);
            // Each load must end with an empty list rather than hang or throw; a hang fails
            // inBackground after waitFor's 1000 rounds.
            assertTrue(inBackground(dianru::loadDianruNormal).isEmpty());
            assertTrue(inBackground(dianru::loadDianruExtend).isEmpty());
        }
    }

    @Test
    public void taskListScreenReportsAPointsRiseUntilItsPoolStops() throws Exception {
        List<String> finished = new CopyOnWriteArrayList<>();
        // Records every total the app reports through onTaskFinished.
        UPS.getInstance().setUpsListener(new UPSListener() {
            public void onUpdateApk(Context context) {
            }

            public void onTaskFinished(String total) {
                finished.add(total);
            }

            public void onShare(Context context, String url, String imagePath, String title, String text) {
            }
        });
        ActivityController<UpsZhuanTaskActivity> screen = Robolectric.buildActivity(UpsZhuanTaskActivity.class).setup();
        // The screen's points watch thread, kept so the end of the test can check that it stops.
        Thread watch = (Thread) field(UpsZhuanTaskActivity.class, "mPointTask").get(screen.get());
        // A cached cookie marks that the watch has had its first points reply, which gives the
        // starting points.
        waitFor("the first points reply", () -> !Proxy_Common_CacheManager.getCache(mApp, "cookie", "").isEmpty());
        idle(100);
        // The first reply alone reports nothing, since there has been no rise yet.
        assertTrue(finished.isEmpty());
        // One more point on the stub account; the watch's next poll should see the rise.
        mServer.addPoints("13800138000", 1);
        waitFor("the rise to be reported", () -> !finished.isEmpty());
        // The report carries the total as text, 36.8 with the stub's data.
        assertEquals("36.8", finished.get(0));
        // Ending the screen must stop the watch thread; stopServer also interrupts threads named
        // ups_point_task in case a test leaves one running.
        screen.pause().stop().destroy();
        waitFor("the points watch to end", () -> !watch.isAlive());
    }

    // The name avoids the word the watch looks for: Robolectric puts the test's name in the files' paths.
    @Test
    public void browserLinkStartsTheShotWatchThatDeletesNewShotsForOneMinute() throws Exception {
        // Registers the fake images table under the media authority, so the app's queries and its
        // observer reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        // A task link with this title makes the browser start the screenshot service, as asserted
        // next.
        Robolectric.buildActivity(UpsBrowserActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("upsbridge://ups.task/task?title=截图说明&url=http://www.service.example/help"))).setup();
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(ScreenshotService.class.getName(), started.getComponent().getClassName());
        // Creating the service starts its watch; Robolectric does not create started services by
        // itself.
        ServiceController<ScreenshotService> service = Robolectric.buildService(ScreenshotService.class, started).create();
        long now = System.currentTimeMillis() / 1000;
        // Three rows: a screenshot added an hour ago, a photo added now, and a screenshot added
        // now; DATE_ADDED is in seconds, hence the division by 1000.
        File old = shot("Screenshot_old.png", now - 3600), photo = shot("IMG_0001.jpg", now), fresh = shot("Screenshot_new.png", now);
        // Only the fresh screenshot may go: the old one is an hour outside the range, and the
        // photo's name does not match.
        waitFor("the new screenshot to be deleted", () -> !fresh.exists());
        assertTrue(old.exists() && photo.exists());
        // After one minute of looper time the service stops itself and leaves no observer on the
        // images URI.
        idle(60_000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(mApp.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    @Test
    public void crashIsLoggedAndPassedOnThenKeptOfflineUntilTheNextInitUploadsIt() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the crash handler keeps the report on disk instead of uploading
        // it.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Creating the task service installs the crash handler ahead of the recording one set in
        // freshSingletons.
        Robolectric.buildService(UPSTaskService.class).create();
        // Two crashes with the same message, to check that both are appended to one log.
        crash("红包崩溃");
        crash("红包崩溃");
        File log = new File(mApp.getFilesDir(), "DRLog/CrashLog/CrashLog.log");
        String report = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // The report must hold a date, the package, the app id, the message and a stack frame from
        // this class, the crashing lambda.
        for (String part : new String[] {" Date:20", " AppPkgName:com.ixvevel.daren", " APPID:YOUR_DR_PPID",
                "Exception message:红包崩溃", "at " + getClass().getName()}) {
            assertTrue(part, report.contains(part));
        }
        // Splitting on the marker gives one more part than there are entries, so 3 parts here
        // means 2 entries.
        assertEquals(2, report.split(" Date:").length - 1);
        // Each crash is also handed on to the handler that was there before, once per crash.
        assertEquals(2, Collections.frequency(mPassedOn, "红包崩溃"));
        assertTrue(mServer.crashUploads().isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the next service creation uploads the whole saved log as one body
        // and then deletes the file.
        Robolectric.buildService(UPSTaskService.class).create();
        assertEquals(List.of(report), mServer.crashUploads());
        assertFalse(log.exists());
    }

    @Test
    public void onlineCrashIsUploadedAtOnceOrKeptIfThatFailsAndARepeatedInitPassesItOnOnce() throws Exception {
        // Phone-state permission is withheld, so initialization must go ahead without device ids.
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        DRSdk.initialize(mApp, true, "", "DR-A");
        // A second initialize must not chain the handler to itself, or the crash would be passed
        // on twice, as the count of 1 below checks.
        DRSdk.initialize(mApp, true, "", "DR-A");
        crash("在线崩溃");
        assertEquals(1, Collections.frequency(mPassedOn, "在线崩溃"));
        // Online, the crash is uploaded at once, carrying the app id given to initialize.
        String upload = mServer.crashUploads().get(0);
        assertTrue(upload.contains(" APPID:DR-A") && upload.contains("Exception message:在线崩溃") && upload.contains("at " + getClass().getName()));
        File log = new File(mApp.getFilesDir(), "DRLog/CrashLog/CrashLog.log");
        // A successful upload leaves no log behind.
        assertFalse(log.exists());
        // With the server gone the upload fails, so the report is written to the log instead.
        mServer.stop();
        crash("在线崩溃");
        assertTrue(log.exists());
    }

    /**
     * Throws on a fresh thread and joins it, so the exception handlers have run before the caller
     * checks their effects.
     */
    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    /**
     * Writes a small file and inserts a matching row; the insert notifies observers, which is what
     * wakes the screenshot watch.
     */
    private File shot(String name, long dateAdded) throws Exception {
        File file = new File(mApp.getCacheDir(), name);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateAdded);
        mApp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * Runs the work on a new thread while the main looper is idled, so work posted back to the
     * main thread can finish; get rethrows a failure wrapped in an ExecutionException.
     */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        waitFor("a background load", task::isDone);
        return task.get();
    }

    private static JSONObject data() throws Exception {
        // Reads the stub server's default data from a path relative to the working directory,
        // giving each test a fresh copy to edit.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/server.json")), "UTF-8"));
    }

    /**
     * Only one stub runs at a time: the old one is stopped before a new one serves the given data
     * and becomes the proxy.
     */
    private void restart(JSONObject data) throws Exception {
        mServer.stop();
        mServer = StubServer.start(data.toString()).useAsProxy();
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A tiny MediaStore images table, newest row first. */
    public static class Media extends ContentProvider {
        /**
         * Rows in insertion order; a row's id is its index plus one.
         */
        private final List<Object[]> mRows = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Projection, selection and order are ignored: the table URI returns every row, newest
         * first, and an id URI returns only the row with that id.
         */
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data", "_display_name", "date_added"});
            for (int i = mRows.size() - 1; i >= 0; i--) {
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == i + 1) {
                    cursor.addRow(mRows.get(i));
                }
            }
            return cursor;
        }

        public synchronized Uri insert(Uri uri, ContentValues values) {
            // The id is taken before the add, so the first row gets 1, the same id as in the
            // returned URI.
            mRows.add(new Object[] {mRows.size() + 1, values.get("_data"), values.get("_display_name"), values.get("date_added")});
            // The change notice is what lets observers on the table see a new image.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, mRows.size());
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Rows are never removed; the screenshot test checks the file on disk instead.
         */
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

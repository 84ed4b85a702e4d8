/*
 * Tests call DiyOfferWallManager against the stub's youmi data. Synchronous list calls return
 * objects or throw ErrorCodeException, and asynchronous loads report through callbacks. Calls
 * implements every callback interface and records each call as a short string, so one instance
 * collects list, detail, share, download and install results. Tests wait on its count and then
 * check membership, not order. The manager comes from getInstance and outlives a test, so
 * listeners registered on it are removed in finally.
 */
package com.ixvevel.daren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;

import com.daldarix.upsdk.core.ConfigState;
import com.daldarix.upsdk.rice.AdManager;
import com.daldarix.upsdk.rice.os.df.AdDownloadLimitListener;
import com.daldarix.upsdk.rice.os.df.AppDetailDataInterface;
import com.daldarix.upsdk.rice.os.df.AppDetailObject;
import com.daldarix.upsdk.rice.os.df.AppSummaryDataInterface;
import com.daldarix.upsdk.rice.os.df.AppSummaryObject;
import com.daldarix.upsdk.rice.os.df.AppSummaryObjectList;
import com.daldarix.upsdk.rice.os.df.DiyAppNotify;
import com.daldarix.upsdk.rice.os.df.DiyOfferWallManager;
import com.daldarix.upsdk.rice.os.df.ErrorCodeException;
import com.daldarix.upsdk.rice.os.df.OnRequestShareAdObjectListListener;
import com.daldarix.upsdk.rice.os.df.ShareAdObjectList;
import com.ixvevel.daren.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfferWallSdkTest extends AppTestBase {
    private Application mApp;
    private DiyOfferWallManager mManager;

    @Before
    public void manager() {
        mApp = RuntimeEnvironment.getApplication();
        // The manager is fetched again for each test, after the base setup has started the stub
        // server.
        mManager = DiyOfferWallManager.getInstance(mApp);
    }

    @Test
    public void offerListsDetailAndShareListReachTheCaller() throws Exception {
        // REQUEST_ALL returns all three stub offers; the extra-task request returns two, and the
        // second of those has two extra tasks.
        AppSummaryObjectList all = mManager.getOfferWallAdList(DiyOfferWallManager.REQUEST_ALL, 1, 100);
        assertEquals(3, all.size());
        assertEquals("新闻头条", all.get(0).getAppName());
        AppSummaryObjectList extra = mManager.getOfferWallAdList(DiyOfferWallManager.REQUEST_EXTRA_TASK, 1, 100);
        assertEquals(2, extra.size());
        assertEquals(2, extra.get(1).getExtraTaskList().size());
        assertEquals("分享好文", mManager.getShareAdObjectList(1, 10).get(0).getAdName());
        Calls calls = new Calls();
        // The three loads run asynchronously and may finish in any order, so only the presence of
        // each string is checked.
        mManager.loadOfferWallAdList(DiyOfferWallManager.REQUEST_ALL, 1, 100, calls);
        mManager.loadAppDetailData(all.get(1), calls);
        mManager.loadShareAdObjectList(1, 10, calls);
        calls.await(3);
        assertTrue(calls.got.containsAll(List.of("list 3", "detail 开心消消乐园", "share 分享好文")));
    }

    @Test
    public void errAndNetRepliesReachTheFailureCallbacks() throws Exception {
        AppSummaryObject offer = mManager.getOfferWallAdList(DiyOfferWallManager.REQUEST_ALL, 1, 100).get(0);
        try {
            // Request type 5 makes the stub answer with error 400, which the synchronous call
            // throws as ErrorCodeException.
            mManager.getOfferWallAdList(5, 1, 10);
            throw new AssertionError("no error");
        } catch (Exception e) {
            assertEquals(400, ((ErrorCodeException) e).getErrCode());
        }
        JSONObject data = data();
        // With offers removed, the detail request for an offer fetched earlier fails with 404.
        data.getJSONObject("youmi").remove("offers");
        mServer.stop();
        mServer = StubServer.start(data.toString()).useAsProxy();
        Calls calls = new Calls();
        mManager.loadOfferWallAdList(5, 1, 10, calls);
        mManager.loadAppDetailData(offer, calls);
        calls.await(2);
        mServer.stop();
        // Once the server is stopped, each load reports its plain failure callback. await counts
        // every string recorded so far, so 5 means three more after the first two.
        mManager.loadOfferWallAdList(1, 1, 10, calls);
        mManager.loadAppDetailData(offer, calls);
        mManager.loadShareAdObjectList(1, 10, calls);
        calls.await(5);
        assertTrue(calls.got.containsAll(List.of("list err 400", "detail err 404", "list net", "detail net", "share net")));
    }

    @Test
    public void openOrDownloadAppNotifiesRegisteredListeners() throws Exception {
        // 1 << 20 is 1048576, the size the stub sends for a download. Offer 0 gets id 191 and
        // package com.example.i6b, which the install check below matches.
        JSONObject data = data().put("download_size", 1 << 20);
        data.getJSONObject("youmi").getJSONArray("offers").getJSONObject(0).put("b", 191).put("d", "com.example.i6b");
        mServer.stop();
        mServer = StubServer.start(data.toString()).useAsProxy();
        // AdManager is initialised before the download, with test keys and both flags off.
        AdManager.getInstance(mApp).init("um-app", "um-key", false, false);
        AppSummaryObject offer = mManager.getOfferWallAdList(DiyOfferWallManager.REQUEST_ALL, 1, 100).get(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calls removed = new Calls(), kept = new Calls(), limited = new Calls();
        mManager.registerListener(removed);
        mManager.registerListener(kept);
        try {
            mManager.openOrDownloadApp(activity, offer);
            // A second download of the same offer is refused through the limit listener; that
            // listener records only "limited".
            mManager.openOrDownloadApp(activity, offer, limited);
            waitFor("download success", () -> removed.got.contains("success 191"));
            assertEquals(List.of("limited"), limited.got);
            // The first download reports start and then 100 percent before success.
            assertTrue(removed.got.containsAll(List.of("start 191", "progress 191 100")));
            mManager.removeListener(removed);
            // After removed is unregistered, the package-added intent must reach only kept.
            mManager.handleIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.i6b")));
            waitFor("install reported", () -> kept.got.contains("install 191"));
            assertFalse(removed.got.contains("install 191"));
        } finally {
            mManager.removeListener(removed);
            mManager.removeListener(kept);
        }
    }

    @Test
    public void shareWechatSignatureAndConfigCheck() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sharing starts a chooser that wraps a send intent. The stub's share text and link are
        // joined with a space.
        assertTrue(mManager.shareAd(activity, mManager.getShareAdObjectList(1, 10).get(0)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("这篇文章值得一看 http://www.service.example/share/501",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(mManager.registerToWx("wx-app"));
        // An empty WeChat app id is refused.
        assertFalse(mManager.registerToWx(""));
        // Replacing the package's signatures sets the input that getSignatureMd5String hashes. The
        // expected string is pinned to this signature.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a")};
        assertEquals("85c572608c17fae75f44dda23783f94c", mManager.getSignatureMd5String());
        // Clearing the ConfigState singleton forces the next config check to build a new one.
        java.lang.reflect.Field config = ConfigState.class.getDeclaredField("mInstance");
        config.setAccessible(true);
        config.set(null, null);
        shadowOf(mApp).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permissions granted but AdManager not initialised since the reset, the check fails.
        // After init it passes, and denying storage makes it fail again.
        assertFalse(mManager.checkDiyOffersAdConfig());
        AdManager.getInstance(mApp).init("um-app", "um-key", false, false);
        assertTrue(mManager.checkDiyOffersAdConfig());
        shadowOf(mApp).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(mManager.checkDiyOffersAdConfig());
    }

    private static JSONObject data() throws Exception {
        // Each call parses a fresh copy of the shared stub file, so edits stay in the calling
        // test.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/server.json")), StandardCharsets.UTF_8));
    }

    /** Records every SDK callback as text. */
    private static class Calls implements AppSummaryDataInterface, AppDetailDataInterface,
            OnRequestShareAdObjectListListener, DiyAppNotify, AdDownloadLimitListener {
        /**
         * Callbacks append from the SDK's threads while the test thread reads. A copy-on-write
         * list lets both happen without locking.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        void await(int count) throws InterruptedException {
            // Waits until at least count strings are recorded in total, not count new ones.
            waitFor(count + " callbacks", () -> got.size() >= count);
        }

        /**
         * List, detail and share results record "list", "detail" or "share" followed by a size or
         * name. "net" means failure without a code, and "err" followed by a number means failure
         * with an error code.
         */
        public void onLoadAppSumDataSuccess(Context c, AppSummaryObjectList list) { got.add("list " + list.size()); }
        public void onLoadAppSumDataFailed() { got.add("list net"); }
        public void onLoadAppSumDataFailedWithErrorCode(int code) { got.add("list err " + code); }
        public void onLoadAppDetailDataSuccess(Context c, AppDetailObject d) { got.add("detail " + d.getAppName()); }
        public void onLoadAppDetailDataFailed() { got.add("detail net"); }
        public void onLoadAppDetailDataFailedWithErrorCode(int code) { got.add("detail err " + code); }
        public void onRequestShareAdSuccessed(Context c, ShareAdObjectList list) { got.add("share " + list.get(0).getAdName()); }
        public void onRequestShareAdFailed() { got.add("share net"); }
        public void onRequestShareAdFailedWithErrorCode(int code) { got.add("share err " + code); }
        /**
         * Download and install callbacks record the offer id, and progress also records its
         * percent, so "progress 191 100" means done.
         */
        public void onDownloadStart(int id) { got.add("start " + id); }
        public void onDownloadProgressUpdate(int id, long current, long total, int percent, long left) { got.add("progress " + id + " " + percent); }
        public void onDownloadSuccess(int id) { got.add("success " + id); }
        public void onDownloadFailed(int id) { got.add("failed " + id); }
        public void onInstallSuccess(int id) { got.add("install " + id); }
        public void onDownloadLimited() { got.add("limited"); }
    }
}

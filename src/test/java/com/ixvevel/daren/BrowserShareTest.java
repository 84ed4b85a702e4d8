/*
 * Checks the in-app browser and its JavaScript share bridge. It covers page URLs built from the
 * title, url and cdn extras with the version query appended, back handling, links handed out of
 * the app, and the file chooser hand-off. It also covers the host's share dialog with its platform
 * items and QR code. The helpers build the browser intent, reach its shadow WebView, and call the
 * bridge's share as page script would, then click a grid item and idle the main looper so posted
 * work runs.
 */
package com.ixvevel.daren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarix.upsdk.tasks.ZhuanPlatform;
import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.ui.UpsLoginActivity;
import com.daldarix.upsdk.utils.view.TaskMsgDialog;
import com.daldarix.upsdk.webview.BrowserWebView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class BrowserShareTest extends AppTestBase {
    /**
     * The link shared in every case; the QR code must decode back to it.
     */
    private static final String URL = "http://www.service.example/invite?tid=DR10001";
    /**
     * The image link passed to share and expected in each platform's params.
     */
    private static final String IMG = "http://cdn.service.example/img/invite.png";

    @Test
    public void browserLoadsPageWithVersionAndBackGoesBackElseFinishes() {
        UpsBrowserActivity b = browser(page("兑换提现", "http://www.service.example/exchange/index", -1));
        assertEquals("兑换提现", ((TextView) b.findViewById(R.id.ups_tv_head_title)).getText().toString());
        ShadowWebView web = web(b);
        // The loaded URL is the given one with the version query vc=10&vn=V1.9 appended after a
        // question mark.
        assertEquals("http://www.service.example/exchange/index?vc=10&vn=V1.9", web.getLastLoadedUrl());
        web.setCanGoBack(true);
        b.findViewById(R.id.ups_tv_head_back).performClick();
        assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Both the header's back and the back key step back in history while the page can, hence
        // two calls.
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(b.isFinishing());
        web.setCanGoBack(false);
        b.findViewById(R.id.ups_tv_head_back).performClick();
        // With no history left, back finishes the activity.
        assertTrue(b.isFinishing());
    }

    @Test
    public void browserBuildsUrlsAndOpensTheTaskDialogLink() {
        // An absolute URL keeps its query and gets the version after an ampersand; a path is
        // joined to the cdn host when cdn is 1 and to the www host when it is 0.
        assertEquals("http://x.example/p?a=1&vc=10&vn=V1.9", loaded(page("T", "http://x.example/p?a=1", -1)));
        assertEquals("http://cdn.app.example/task/sign?vc=10&vn=V1.9", loaded(page("T", "/task/sign", 1)));
        assertEquals("http://www.app.example/task/sign?d=2&vc=10&vn=V1.9", loaded(page("T", "/task/sign?d=2", 0)));
        // A missing title or a missing url loads nothing and finishes at once.
        for (Intent blank : new Intent[] {page(null, "http://x.example/p", -1), page("T", null, -1)}) {
            UpsBrowserActivity b = browser(blank);
            assertNull(web(b).getLastLoadedUrl());
            assertTrue(b.isFinishing());
        }

        // A task dialog for one wall type, whose message holds the link clicked below.
        TaskMsgDialog dialog = new TaskMsgDialog(Robolectric.setupActivity(Activity.class), R.style.ups_task_dialog,
                ZhuanPlatform.TASK_TYPE.DOW);
        dialog.show();
        TextView msg = (TextView) dialog.findViewById(R.id.ups_tv_task_msg);
        ((Spanned) msg.getText()).getSpans(0, msg.length(), URLSpan.class)[0].onClick(msg);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpsBrowserActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        UpsBrowserActivity b = browser(link);
        assertEquals("截图说明", ((TextView) b.findViewById(R.id.ups_tv_head_title)).getText().toString());
        assertEquals("http://www.baidu.com?vc=10&vn=V1.9", web(b).getLastLoadedUrl());
        // A page opened from this link gets no bridge interface, and its file URLs may not read
        // other files.
        assertNull(web(b).getJavascriptInterface("ups_sdk_browser"));
        assertFalse(((WebView) b.findViewById(R.id.ups_wv_browser_content)).getSettings().getAllowFileAccessFromFileURLs());
    }

    @Test
    public void browserOpensUpsLinksOutsideAndHandsTheChosenFileToThePage() {
        UpsBrowserActivity b = browser(page("T", "http://www.service.example/user/info", -1));
        ShadowWebView web = web(b);
        WebView view = (WebView) b.findViewById(R.id.ups_wv_browser_content);
        // A link with the ups prefix is taken over: the prefix is cut and the rest opened with
        // ACTION_VIEW outside the browser.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "upsmqqwpa://im/chat?uin=1"));
        Intent out = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("mqqwpa://im/chat?uin=1", out.getDataString());
        // A bare path is joined to the www host and loaded in the same view, with no version
        // query.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "/user/help");
        assertEquals("http://www.app.example/user/help", web.getLastLoadedUrl());

        List<Uri[]> chosen = new ArrayList<>();
        // Accepting the chooser starts an activity for result; the callback here collects the Uris
        // it is handed.
        assertTrue(web.getWebChromeClient().onShowFileChooser(view, chosen::add, null));
        Intent chooser = shadowOf(b).getNextStartedActivityForResult().intent;
        Uri file = Uri.fromFile(new File(b.getCacheDir(), "photo.png"));
        // One returned file must reach the page's callback exactly once, as a one-element array.
        shadowOf(b).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, chosen.size());
        assertArrayEquals(new Uri[] {file}, chosen.get(0));
    }

    @Test
    public void bridgeShareBuildsTheHostShareDialogAndLoginOpensLogin() {
        // The dialog shown must be the host app's ShareDialog, with the five items in the order
        // listed.
        BrowserWebView bridge = bridge();
        Dialog share = share(bridge);
        assertTrue(share instanceof ShareDialog && share.isShowing());
        GridView grid = (GridView) share.findViewById(R.id.gv_share);
        String[] labels = {"QQ", "QQ空间", "二维码", "微信", "朋友圈"};
        assertEquals(labels.length, grid.getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((Map<?, ?>) grid.getItemAtPosition(i)).get("ItemText"));
        }
        // Login posts its activity start to the main looper, hence the idle before the check.
        bridge.login();
        idle(10);
        assertEquals(UpsLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareItemsShareThroughTheirPlatformAndClose() {
        BrowserWebView bridge = bridge();
        // Each pair is a grid label and the platform name it must share through.
        String[][] cases = {{"微信", Wechat.NAME}, {"朋友圈", WechatMoments.NAME}, {"QQ", QQ.NAME}, {"QQ空间", QZone.NAME}};
        for (String[] c : cases) {
            Platform platform = ShareSDK.getPlatform(c[1]);
            // The params held before the pick, so a different object afterwards shows this item
            // did share.
            Platform.ShareParams before = platform.getLastShareParams();
            Dialog d = pick(bridge, c[0]);
            Platform.ShareParams sp = platform.getLastShareParams();
            assertNotSame(c[0], before, sp);
            assertFalse(c[0], d.isShowing());
            assertEquals("邀请好友", sp.getTitle());
            assertEquals("一起领红包", sp.getText());
            assertEquals(IMG, sp.getImageUrl());
            assertEquals(URL, sp.getTitleUrl());
            // Only platforms whose name starts with Wechat.NAME get a web URL and the webpage
            // share type; only QZone gets a site URL.
            boolean wechat = c[1].startsWith(Wechat.NAME);
            assertEquals(c[0], wechat ? URL : null, sp.getUrl());
            assertEquals(c[0], wechat ? Platform.SHARE_WEBPAGE : 0, sp.getShareType());
            assertEquals(c[0], QZone.NAME.equals(c[1]) ? URL : null, sp.getSiteUrl());
        }
    }

    @Test
    public void shareQrCodeDecodesToTheUrlAndCancelCloses() throws Exception {
        BrowserWebView bridge = bridge();
        Dialog share = pick(bridge, "二维码");
        // Picking the QR item closes the share dialog and opens a second dialog.
        Dialog qr = ShadowDialog.getLatestDialog();
        assertNotSame(share, qr);
        assertFalse(share.isShowing());
        assertTrue(qr.isShowing());
        assertEquals("红包达人", ((TextView) qr.findViewById(R.id.tv_qrcode_name)).getText().toString());
        // The shown bitmap's pixels go to the ZXing reader, which must decode them to the shared
        // link.
        Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
        assertEquals(URL, new QRCodeReader().decode(image).getText());

        // A fresh share dialog closes on cancel.
        Dialog again = share(bridge);
        again.findViewById(R.id.btn_share_cancel).performClick();
        assertFalse(again.isShowing());
    }

    /**
     * Builds the browser intent; cdn picks the host for a path as shown above, and a null title or
     * url is put as a null extra.
     */
    private static Intent page(String title, String url, int cdn) {
        return new Intent(RuntimeEnvironment.getApplication(), UpsBrowserActivity.class)
                .putExtra("title", title).putExtra("url", url).putExtra("cdn", cdn);
    }

    private static UpsBrowserActivity browser(Intent intent) {
        return Robolectric.buildActivity(UpsBrowserActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity browser) {
        return shadowOf((WebView) browser.findViewById(R.id.ups_wv_browser_content));
    }

    /**
     * The URL the browser loaded for the intent, or null when it loaded none.
     */
    private static String loaded(Intent intent) {
        return web(browser(intent)).getLastLoadedUrl();
    }

    /** The browser's JS interface, with the host app started as the launcher does. */
    private static BrowserWebView bridge() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return (BrowserWebView) web(browser(page("邀请好友", URL, -1))).getJavascriptInterface("ups_sdk_browser");
    }

    private static Dialog share(BrowserWebView bridge) {
        // Calls share as page script would; the dialog appears once posted work runs, hence the
        // idle.
        bridge.share(URL, IMG, "邀请好友", "一起领红包");
        idle(10);
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog pick(BrowserWebView bridge, String label) {
        Dialog d = share(bridge);
        GridView grid = (GridView) d.findViewById(R.id.gv_share);
        for (int i = 0; i < grid.getCount(); i++) {
            if (label.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("ItemText"))) {
                // Clicks every item with a matching label, passing a view from the adapter so the
                // listener gets a real item view.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        idle(10);
        return d;
    }
}

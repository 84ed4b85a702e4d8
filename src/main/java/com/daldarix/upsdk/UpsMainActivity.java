/*
 * Runs the main earning screen: it shows account figures, a menu grid and an image banner built
 * from a home JSON, and can show a full-screen WebView dialog for an event page. onCreate reads
 * the "ups_main_type" extra and posts it to AccountHandler. FULL_UPS_MAIN_DATA parses JSON carried
 * in the intent, while PULL_UPS_MAIN_DATA runs HomeRunnable on a new thread whose reply comes back
 * through CallBackHandler; both paths end in delWithResponseJson, which fills the views and writes
 * settings to the cache. Pull-to-refresh, later resumes and page script code 102 request fresh
 * user data, whose reply AccountHandler handles under what 200. Files the event page downloads are
 * queued in DownloadManager, and a receiver matches the finished id to open the package installer.
 */
package com.daldarix.upsdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarix.upsdk.adapter.MainGridAdapter;
import com.daldarix.upsdk.entity.MenuItem;
import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.net.task.FullfillTaskRunnable;
import com.daldarix.upsdk.net.task.HomeRunnable;
import com.daldarix.upsdk.net.task.ImageLoadTask;
import com.daldarix.upsdk.rice.os.df.DiyOfferWallManager;
import com.daldarix.upsdk.tasks.UPSTaskService;
import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.ui.UpsZhuanTaskActivity;
import com.daldarix.upsdk.utils.UPSUtils;
import com.daldarix.upsdk.utils.UpsLogger;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.daldarix.upsdk.utils.view.CuScrollGridView;
import com.daldarix.upsdk.utils.view.ImageCycleView;
import com.daldarix.upsdk.utils.view.MagicScrollView;
import com.daldarix.upsdk.utils.view.MagicTextView;
import com.daldarix.upsdk.utils.view.PullScrollView;
import com.daldarix.upsdk.webview.JSEventsInterface;
import com.zy.phone.SDKInit;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpsMainActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Message codes that onCreate takes from the "ups_main_type" extra: 3000 parses JSON already
     * in the intent, 3001 fetches it on a worker thread.
     */
    private static final int PULL_UPS_MAIN_DATA = 3001;
    private static final int FULL_UPS_MAIN_DATA = 3000;

    /**
     * AccountHandler code that records each MagicTextView's window position once layout has had
     * 500 ms to settle.
     */
    private static final int ACCOUT_MAGIC_TEXT = 0;

    /**
     * mTvTotalPoints takes a double through setValue and is registered with the scroll view; the
     * other two take plain strings.
     */
    private MagicTextView mTvNowBalance, mTvTodayEarn, mTvTotalPoints;
    private TextView mTvMainUic;
    private ImageCycleView mAdBannerView;
    private TextView mTitle, mTvHeaderHintTime;
    private ImageView mIvHeaderArrow;
    private ProgressBar mPbHeaderProgress;
    private CuScrollGridView mGridViewMenu;
    /**
     * mImageUrls and mBannerList are filled in one loop, so index i in the banner view and index i
     * in mBannerList describe the same entry.
     */
    private ArrayList<String> mImageUrls = new ArrayList<String>();
    private ArrayList<MenuItem> mBannerList = new ArrayList<MenuItem>();

    private UPSExitListener mUpsExitListener;
    private PullScrollView mPullScrollView;
    private MagicScrollView mScrollView;
    /**
     * Stays null until delWithResponseJson succeeds; onItemClick indexes into it by grid position.
     */
    private ArrayList<MenuItem> mMenuItems;

    private WebView mWebView;

    /**
     * Set only when delWithResponseJson shows an event page; the JS bridge dismisses it, because
     * its key listener swallows Back.
     */
    private Dialog mEventsDialog;
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Both handlers are created with the activity, so messages that worker threads send to them
     * run on the thread that built the activity.
     */
    private AccountHandler mAccountHandler = new AccountHandler();
    private CallBackHandler mCallBackHandler = new CallBackHandler();
    private String mMainHomeJson;
    /**
     * Static, so it is shared by every instance in the process: only the first onResume since the
     * class loaded skips the refresh. For example, the first resume sees 0, skips the refresh and
     * sets 1; every later resume, even in a new instance, refreshes.
     */
    private static int count = 0;
    /**
     * Public static so other classes can read the visible frame height measured in initView.
     */
    public static int mWinheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ups_activity_main);

        UPSUtils.setColor(this, R.color.ups_title);

        // The listener is optional; when present it gets this activity to run its update check.
        UPSListener upsListener = UPS.getInstance().getListener();
        if (upsListener != null) {
            upsListener.onUpdateApk(this);
        }

        initView();

        mUpsExitListener = UPS.getInstance().getUpsExitListener();

        initAdsManager();

        // A missing extra yields 0, which shows a toast and leaves the menu, banner and figures
        // empty until a refresh.
        int type = getIntent().getIntExtra("ups_main_type", 0);
        if (type != 0) {
            mAccountHandler.sendEmptyMessage(type);
        } else {
            Toast.makeText(UpsMainActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
        }
    }

    private void initAdsManager() {
        // Starts UPSTaskService every time onCreate runs; later starts reach the already running
        // service.
        startService(new Intent(this, UPSTaskService.class));
        mBroadcastReceiver = new DownloadBroadcastReceiver();
        // The filter matches every download that completes on the device, so onReceive filters by
        // the id that downloadAppFile saved.
        registerReceiver(mBroadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private DownloadManager mDownloadManager;
    /**
     * Stays -1 until a download is queued, and the broadcast extra defaults to 0, so nothing
     * matches before then. Only the latest queued id is kept, so an earlier download that finishes
     * later is ignored.
     */
    private long mDownloadEnqueueId = -1;
    private BroadcastReceiver mBroadcastReceiver;

    private class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadCompletedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (mDownloadEnqueueId == downloadCompletedId) {
                //下载成功，弹出安装框.
                DownloadManager.Query query = new DownloadManager.Query();
                // The row is read back by id because the broadcast carries only the id, not the
                // status or the file path.
                query.setFilterById(mDownloadEnqueueId);
                Cursor c = mDownloadManager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Only a successful download opens the installer; failed or paused rows are
                    // skipped, and the cursor is still closed below.
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        // COLUMN_LOCAL_FILENAME holds a bare filesystem path, so the file scheme
                        // is added to form the URI given to the installer.
                        promptInstall(Uri.parse("file://" + uriString));
                    }
                }
                c.close();
            }
        }
    }

    private void initView() {
        Rect fram = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(fram);
        //focus window height
        mWinheight = fram.height();

        // Both colours come from the cache; the divider colour, defaulting to #EEEEEE, is applied
        // only when a background colour was stored.
        String bgColorStr = Proxy_Common_CacheManager.getCache(this, "ups_main_bgcolor", "");
        String divideColorStr = Proxy_Common_CacheManager.getCache(this, "ups_main_divideColor", "#EEEEEE");
        if (!TextStringUtils.isEmpty(bgColorStr)) {
            findViewById(R.id.ups_main_bg).setBackgroundColor(Color.parseColor(bgColorStr));
            findViewById(R.id.ups_main_divide).setBackgroundColor(Color.parseColor(divideColorStr));
        }
        // The exchange button and the settings icon each open UpsBrowserActivity with a fixed
        // title and URL passed as extras.
        findViewById(R.id.ups_btn_exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //兑换提现
                String title = "兑换提现";
                Intent intent = new Intent(UpsMainActivity.this, UpsBrowserActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", "http://www.service.example/exchange/index");
                startActivity(intent);
            }
        });
        mTitle = (TextView) findViewById(R.id.ups_tv_head_title);
        // The title shows the cached "ups_main_title" value and falls back to the built-in
        // default.
        mTitle.setText(Proxy_Common_CacheManager.getCache(this, "ups_main_title", "红包赚钱"));
        findViewById(R.id.ups_tv_head_back).setVisibility(View.GONE);
        ImageView settingIcon = (ImageView) findViewById(R.id.ups_iv_menu_setting);
        settingIcon.setVisibility(View.VISIBLE);
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = "用户中心";
                Intent intent = new Intent(UpsMainActivity.this, UpsBrowserActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", "http://www.service.example/user/info");
                startActivity(intent);
            }
        });

        mTvMainUic = (TextView) findViewById(R.id.ups_tv_main_uic);
        mTvNowBalance = (MagicTextView) findViewById(R.id.ups_tv_now_balance);
        mTvTodayEarn = (MagicTextView) findViewById(R.id.ups_tv_today_earn);
        mTvTotalPoints = (MagicTextView) findViewById(R.id.ups_tv_main_total_points);
        // 0x88FFFFFF is white with alpha 0x88, about 53% opacity.
        mTvMainUic.setTextColor(0x88FFFFFF);
        mTvNowBalance.setTextColor(0x88FFFFFF);
        mTvTodayEarn.setTextColor(0x88FFFFFF);


        mGridViewMenu = (CuScrollGridView) findViewById(R.id.gv_ups_main);
        mGridViewMenu.setOnItemClickListener(this);
        mGridViewMenu.setFocusable(false);
        // A transparent selector hides the press highlight on grid cells.
        mGridViewMenu.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mScrollView = (MagicScrollView) findViewById(R.id.ups_sv_content);
        // Posted so it runs after the first layout pass, leaving the content at the top.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
        mPullScrollView = (PullScrollView) findViewById(R.id.ups_sv_main_pull);
        // The listener uses the header views assigned a few lines below; it only fires when the
        // user pulls, which is after initView has returned.
        mPullScrollView.setOnRefreshListener(new PullScrollView.onRefreshListener() {
            @Override
            public void refresh() {
                mIvHeaderArrow.setVisibility(View.GONE);
                // The header shows the time this refresh began, formatted as yyyy-MM-dd HH:mm.
                mTvHeaderHintTime.setText(formatter.format(System.currentTimeMillis()));
                mPbHeaderProgress.setVisibility(View.VISIBLE);
                onRefreshData(); // 具体刷新数据操作
            }
        });
        mTvHeaderHintTime = (TextView) findViewById(R.id.header_hint_time);
        mPbHeaderProgress = (ProgressBar) findViewById(R.id.header_progressbar);
        mIvHeaderArrow = (ImageView) findViewById(R.id.header_arrow);

        mAdBannerView = (ImageCycleView) findViewById(R.id.iv_main_ad_banner_view);
    }

    /**
     * Looks up the tapped banner in mBannerList by position and opens it in the browser only when
     * it has a URL.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            if (mBannerList != null && !mBannerList.isEmpty()) {
                MenuItem imageCycle = mBannerList.get(position);
                if (!TextUtils.isEmpty(imageCycle.getItem_cdn_url())) {
                    Intent intent = new Intent(UpsMainActivity.this, UpsBrowserActivity.class);
                    intent.putExtra("title", imageCycle.getItem_desc());
                    intent.putExtra("url", imageCycle.getItem_cdn_url());
                    startActivity(intent);
                }
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Each image slot gets its own ImageLoadTask.
            ImageLoadTask imageLoadTask = new ImageLoadTask(imageURL, imageView);
            imageLoadTask.execute();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu "kind" chooses the action: 0 opens the browser, but only when the title is not
        // empty; 1 opens the task screen; 11 calls SDKInit.initAdList; any other kind does
        // nothing.
        MenuItem item = mMenuItems.get(position);
        int type = item.getItem_type();
        if (type == 0) {  //web_view_browser
            if (!TextStringUtils.isEmpty(item.getItem_desc())) {
                Intent intent = new Intent(UpsMainActivity.this, UpsBrowserActivity.class);
                intent.putExtra("title", item.getItem_desc());
                intent.putExtra("url", item.getItem_cdn_url());
                intent.putExtra("cdn", item.getItem_cdn());
                startActivity(intent);
            }
        } else if (type == 1) {
            Intent intent = new Intent(UpsMainActivity.this, UpsZhuanTaskActivity.class);
            intent.putExtra("title", item.getItem_desc());
            startActivity(intent);
        } else if (type == 11) {
            SDKInit.initAdList(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This refresh brings back balances that may have changed while another screen was open.
        if (count != 0) {
            onRefreshData();
        }
        count++;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only when an exit listener is set; onProcessExit decides whether to
        // finish, and the key is consumed either way.
        if (mUpsExitListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            if (mUpsExitListener.onProcessExit()) {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        //ADS
        DiyOfferWallManager.getInstance(UpsMainActivity.this).onAppLaunch();
    }

    /**
     * 200 has the same value as HttpURLConnection.HTTP_OK, the code CallBackHandler switches on.
     */
    private static final int ACCOUT_HANDLER_CALLBACK = 200;//消息号自定义

    /**
     * Sends an empty parameter map; the reply goes to mAccountHandler, which also resets the pull
     * header.
     */
    private void onRefreshData() {
        HashMap<String, String> params = new HashMap<String, String>();
        UpsHttpRunnableTask refreshTask = new UpsHttpRunnableTask(this, "http://api.service.example/user/home/data", params, mAccountHandler);
        UpsHttpManager.getInstance(this).addRequest(refreshTask);
    }

    /**
     * Reused buffer that getLocationInWindow fills with x at [0] and y at [1].
     */
    int[] location = new int[2];

    /**
     * Inflates the dialog layout, sets up the WebView it contains through webViewSetting (which
     * starts loading the URL), and wraps it in a full-screen dialog. Each call replaces the
     * mWebView field.
     */
    public Dialog getEventsView(final Context ctx, String url) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.ups_layout_events_webview, null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dialog_view);
        mWebView = (WebView) view.findViewById(R.id.wv_packet_main);

        webViewSetting(url);
        Dialog dialog = new Dialog(ctx, R.style.ups_events_dialog);
        dialog.setContentView(layout);
        // Consuming Back and Search keeps the keys from closing the dialog, so the page must call
        // the ups_sdk_events bridge to close it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // WebView debugging follows the app's debuggable flag.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    /**
     * Reroutes every link tap and returns true, so the WebView never loads the URL on its own.
     */
    private class UPSEventsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                String separator = url.contains("?") ? "&" : "?";
                // Any URL containing "http" is reloaded with the extra parameters; other absolute
                // schemes go to an ACTION_VIEW intent; anything else is treated as a path on the
                // www host.
                if (!TextStringUtils.isEmpty(url) && url.contains("http")) {
                    view.loadUrl(url + separator + "vc=10&vn=V1.9");
                } else if (Uri.parse(url).getScheme() != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl("http://www.service.example" + url + separator + "vc=10&vn=V1.9");
                }
            } catch (Exception e) {
                // Errors such as no app handling the scheme are printed, and the tap is still
                // consumed.
                e.printStackTrace();
            }
            return true;
        }
    }

    private class UpsEventsDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Every download the page starts is sent to downloadAppFile; agent, MIME type and
            // length are not used.
            downloadAppFile(url);
        }
    }

    private void webViewSetting(String eventsUrl) {

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Page script reaches EventsWebView through the global name ups_sdk_events.
        mWebView.addJavascriptInterface(new EventsWebView(), "ups_sdk_events");
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Passes alerts straight to the default handling.
                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.setWebViewClient(new UPSEventsWebViewClient());

        mWebView.setDownloadListener(new UpsEventsDownloadListener());

        // The cached cookie is set for each host before loadUrl, so the first page request already
        // carries it.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookie = Proxy_Common_CacheManager.getCache(UpsMainActivity.this, "cookie", "");
        cookieManager.setCookie("http://service.example", cookie);
        cookieManager.setCookie("http://api.service.example", cookie);
        cookieManager.setCookie("http://203.0.113.10", cookie);
        cookieManager.setCookie("http://cdn.service.example", cookie);
        cookieManager.setCookie("http://www.service.example", cookie);
        if (!TextStringUtils.isEmpty(eventsUrl) && eventsUrl.contains("http")) {
            mWebView.loadUrl(eventsUrl + "?vc=10&vn=V1.9");
        } else {
            mWebView.loadUrl("http://www.service.example" + eventsUrl + "?vc=10&vn=V1.9");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Switches the WebView to a software layer on API 11 and later.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //调试版开启webView调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    public class EventsWebView implements JSEventsInterface {
        @Override
        @JavascriptInterface
        public void doSomething(int code, int type, String aid) {
            // Page script calls this on the bridge; any code closes the dialog, and only 102 also
            // refreshes the account figures.
            if (mEventsDialog != null) {
                mEventsDialog.dismiss();
            }
            if (code == 102) {  //刷新main 界面.
                onRefreshData();
            }
        }

        @Override
        @JavascriptInterface
        public void onClose() {
            if (mEventsDialog != null) {
                mEventsDialog.dismiss();
            }
        }

    }

    private class AccountHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Records each number view's Y position, then asks the scroll view to check which
                // of them are visible.
                case ACCOUT_MAGIC_TEXT:
                    onMeasureTxt(mTvNowBalance);
                    onMeasureTxt(mTvTodayEarn);
                    onMeasureTxt(mTvTotalPoints);
                    mScrollView.sendScroll(MagicScrollView.MSG_CHECK_VISIBLE, 0);
                    break;
                // A failed refresh stops the pull animation, restores the arrow and shows a
                // network-check toast.
                case UpsHttpRunnableTask.MSG_FAILED:
                    mPullScrollView.stopRefresh();
                    mIvHeaderArrow.setVisibility(View.VISIBLE);
                    mPbHeaderProgress.setVisibility(View.GONE);
                    Toast.makeText(UpsMainActivity.this, getString(R.string.ups_net_check_network), Toast.LENGTH_SHORT).show();
                    break;
                case ACCOUT_HANDLER_CALLBACK:
                    // The header resets before parsing, so the pull animation stops even when the
                    // JSON is malformed.
                    try {
                        mPullScrollView.stopRefresh();
                        mIvHeaderArrow.setVisibility(View.VISIBLE);
                        mPbHeaderProgress.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int code = jsonObject.optInt("code");
                        // Only code 0 updates the figures; other codes are dropped without a
                        // message.
                        if (code == 0) {
                            JSONObject user = jsonObject.optJSONObject("data").optJSONObject("user");
                            mTvTodayEarn.setText(user.optString("today_earn"));
                            mTvNowBalance.setText(user.optString("points"));
                            mTvTotalPoints.setValue(user.optDouble("total_points"));
                            mTvMainUic.setText(user.optString("tid"));
                            // The refreshed tid is cached under "tid" with -1 as the last
                            // argument, the same call delWithResponseJson makes.
                            Proxy_Common_CacheManager.saveCache(UpsMainActivity.this, "tid", user.optString("tid"), -1);
                            mScrollView.AddListener(mTvTotalPoints);
                            // Delayed so the new text is laid out before positions are measured.
                            sendEmptyMessageDelayed(ACCOUT_MAGIC_TEXT, 500);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(UpsMainActivity.this, getString(R.string.ups_net_data_exception), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case FULL_UPS_MAIN_DATA:
                    // The JSON came with the launching intent, so no network call is made on this
                    // path.
                    mMainHomeJson = getIntent().getStringExtra("home_json");
                    try {
                        delWithResponseJson(mMainHomeJson);
                    } catch (JSONException e) {
                        Toast.makeText(UpsMainActivity.this, getString(R.string.ups_net_data_exception), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PULL_UPS_MAIN_DATA:
                    // The fetch runs on a plain thread; its result is posted to mCallBackHandler
                    // and parsed on this handler's thread.
                    HomeRunnable task = new HomeRunnable(UpsMainActivity.this, mCallBackHandler);
                    new Thread(task).start();
                    break;
            }
        }
    }

    /**
     * Does nothing for null or empty input. With code 0 it may show an event dialog, rebuilds the
     * menu and banner, fills the figures and caches user and lock-screen settings; otherwise it
     * toasts err.msg.
     */
    private void delWithResponseJson(String json) throws JSONException {
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.optInt("code");
            JSONObject data = jsonObject.optJSONObject("data");

            if (code == 0) {
                String actUrl = data.optString("act");
                if (!TextUtils.isEmpty(actUrl)) {
                    String url = "http://api.service.example" + actUrl;
                    mEventsDialog = getEventsView(UpsMainActivity.this, url);
                    mEventsDialog.show();
                } else {
                    String activityUrl = data.optString("activity");
                    if (!TextUtils.isEmpty(activityUrl)) {
                        mEventsDialog = getEventsView(UpsMainActivity.this, activityUrl);
                        mEventsDialog.show();
                    }
                }
                int status = data.optInt("status");
                // The uid is cached only when status is 2 or 3.
                if (status == 2 || status == 3) {
                    String ups_uid = data.optString("uid");
                    Proxy_Common_CacheManager.saveCache(UpsMainActivity.this, "ups_uid", ups_uid, -1);
                }

                //menu
                mMenuItems = new ArrayList<MenuItem>();
                JSONArray menus = data.optJSONArray("menus");
                int len = menus.length();
                for (int i = 0; i < len; i++) {
                    MenuItem item = new MenuItem();
                    JSONObject object = menus.optJSONObject(i);
                    item.setItem_cdn_url(object.optString("url"));
                    item.setItem_icon_url(object.optString("icon"));
                    item.setItem_desc(object.optString("title"));
                    item.setItem_type(object.optInt("kind"));
                    item.setItem_cdn(object.optInt("cdn"));
                    item.setTipIconUrl(object.optString("tipicon"));
                    mMenuItems.add(item);
                }
                mGridViewMenu.setAdapter(new MainGridAdapter(UpsMainActivity.this, mMenuItems));

                //banner
                mBannerList = new ArrayList<MenuItem>();
                mImageUrls = new ArrayList<String>();
                JSONArray banners = data.optJSONArray("banners");
                int blen = banners.length();
                for (int j = 0; j < blen; j++) {
                    MenuItem item = new MenuItem();
                    JSONObject object = banners.optJSONObject(j);
                    item.setItem_icon_url(object.optString("image"));
                    item.setItem_desc(object.optString("title"));
                    item.setItem_cdn_url(object.optString("url"));
                    mBannerList.add(item);
                    mImageUrls.add(object.optString("image"));
                }
                mAdBannerView.setImageResources(mImageUrls, mAdCycleViewListener);

                JSONObject user = data.optJSONObject("user");
                mTvMainUic.setText(user.optString("tid"));
                mTvTodayEarn.setText(user.optString("today_earn"));
                mTvNowBalance.setText(user.optString("points"));
                mTvTotalPoints.setValue(user.optDouble("total_points"));

                JSONObject lockearn = data.optJSONObject("lockearn");
                //锁屏
                Proxy_Common_CacheManager.saveCache(this, "lock_on", lockearn.optInt("on"), -1);
                Proxy_Common_CacheManager.saveCache(this, "lock_time", lockearn.optInt("i"), -1);
                Proxy_Common_CacheManager.saveCache(this, "lock_max", lockearn.optInt("m"), -1);
                Proxy_Common_CacheManager.saveCache(this, "lock_strategy", lockearn.optString("p"), -1);
                Proxy_Common_CacheManager.saveCache(this, "lock_sound", lockearn.optString("s"), -1);
                Proxy_Common_CacheManager.saveCache(this, "lock_vibrate", lockearn.optString("v"), -1);

                int user_binded = user.optInt("binded");
                Proxy_Common_CacheManager.saveCache(this, "user_binded", user_binded, -1);
                // The bind tip is cached only for users with binded 0; otherwise an earlier cached
                // tip stays.
                if (user_binded == 0) {
                    String user_bindtip = data.optString("bindtip");
                    Proxy_Common_CacheManager.saveCache(this, "user_bindtip", user_bindtip, -1);
                }

                String user_id = user.optString("id");

                Proxy_Common_CacheManager.saveCache(this, "ups_user_id", user_id, -1);
                JSONObject wallratio = data.optJSONObject("wallratio");
                String domob = wallratio.optString("domob");
                // Logs the "domob" ratio at error level under the tag "test_domob" before caching
                // it.
                UpsLogger.e("test_domob", domob);
                Proxy_Common_CacheManager.saveCache(this, "ups_wallratio_domob", domob, -1);

                mScrollView.AddListener(mTvTotalPoints);
                // Same measuring step as the refresh path: register the total view, then measure
                // after 500 ms.
                mAccountHandler.sendEmptyMessageDelayed(ACCOUT_MAGIC_TEXT, 500);
                Proxy_Common_CacheManager.saveCache(this, "tid", user.optString("tid"), -1);
                // A non-zero "fill" starts FullfillTaskRunnable on a new thread.
                if (data.optInt("fill") != 0) {
                    FullfillTaskRunnable fullfillTaskRunnable = new FullfillTaskRunnable(UpsMainActivity.this);
                    new Thread(fullfillTaskRunnable).start();
                }
            } else {
                JSONObject err = jsonObject.optJSONObject("err");
                String errorMsg = err.optString("msg");
                // Concatenating with "" turns the message into text for the toast.
                Toast.makeText(UpsMainActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives HomeRunnable results. It does not touch the pull header, since no pull is in
     * progress on this path.
     */
    private class CallBackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpURLConnection.HTTP_OK: //网络请求成功
                    try {
                        delWithResponseJson(msg.obj.toString());
                    } catch (JSONException e) {
                        Toast.makeText(UpsMainActivity.this, getString(R.string.ups_net_data_exception), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UpsHttpRunnableTask.MSG_FAILED:
                    Toast.makeText(UpsMainActivity.this, getString(R.string.ups_net_check_network), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Stores the view's Y position in the window through setLocHeight.
     */
    private void onMeasureTxt(MagicTextView textview) {
        textview.getLocationInWindow(location);
        textview.setLocHeight(location[1]);
    }

    /**
     * Returns the host app's label, which downloadAppFile uses as the download title.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Queues the file in DownloadManager when it is available and keeps the manager and id for
     * DownloadBroadcastReceiver; otherwise it hands the URL to any app that can view it.
     */
    private void downloadAppFile(String url) {
        if (UPSUtils.isDownloadManagerAvailable(this)) {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            request.setDescription("应用正在下载，请稍后...");
            // The title is the app label plus ".apk", for example "MyApp.apk".
            request.setTitle(getApplicationName() + ".apk");
            request.setMimeType("application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                // On API 11 and later the file is scannable and a notification stays after
                // completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // Every download gets the same fixed file name in the public Downloads folder.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "name-of-the-file.ext");

            // get download service and enqueue file
            mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            mDownloadEnqueueId = mDownloadManager.enqueue(request);
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Opens the downloaded file with the package-archive MIME type; the new-task flag lets it
     * start from the receiver callback.
     */
    private void promptInstall(Uri file) {
        Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(file, "application/vnd.android.package-archive");
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(promptInstall);
    }
}

/*
 * Drives a home screen that shows the user's balance figures, a menu grid, a banner carousel and
 * an optional full-screen web popup, all built from a JSON home payload. The payload comes either
 * from the fragment arguments or from a background HomeRunnable that posts back to
 * CallBackHandler, and both paths end in delWithResponseJson, which fills the views and caches
 * cookie, uid, user id and tid. Pull-to-refresh, and each onResume after the first, send a lighter
 * request through UpsHttpManager whose reply AccountHandler handles by updating only the user
 * figures. After each fill, a delayed message records where the number views sit and asks
 * MagicScrollView to check their visibility. The popup page calls back through a JavaScript bridge
 * that can close the dialog or trigger a refresh.
 */
package com.daldarix.upsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.ui.UpsZhuanTaskActivity;
import com.daldarix.upsdk.utils.HttpUtilsDialog;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.daldarix.upsdk.utils.view.CuScrollGridView;
import com.daldarix.upsdk.utils.view.ImageCycleView;
import com.daldarix.upsdk.utils.view.LoadingDialog;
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

public class UpsZhuanFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Message code for AccountHandler that measures the number views once layout has settled; it
     * is sent 500 ms after each data fill.
     */
    private static final int ACCOUT_MAGIC_TEXT =  0;

    // 用传入的首页数据填充界面
    private static final int FULL_UPS_MAIN_DATA = 3000;

    // 联网加载首页数据
    private static final int PULL_UPS_MAIN_DATA = 3001;

    /**
     * ups activity
     */
    private Activity mActivity;

    /**
     * 上下文滚动视图
     */
    private MagicScrollView mScrollView;

    /**
     * 菜单列表
     */
    private CuScrollGridView mGridViewMenu;

    /**
     * 头部标题
     */
    private TextView mTitle;

    /**
     * 广告轮播图（活动）
     */
    private ImageCycleView mAdBannerView;

    /**
     * Banner image URLs, rebuilt on every parse in the same order as mBannerList, so a carousel
     * position indexes both lists alike.
     */
    private ArrayList<String> mImageUrls = new ArrayList<String>();
    /**
     * Stays null until the first successful parse. The grid adapter is built from this same list,
     * so a grid position is a valid index into it.
     */
    private ArrayList<MenuItem> mMenuItems;

    // 广告轮播图的数据
    private ArrayList<MenuItem> mBannerList = new ArrayList<MenuItem>();

    /**
     * Raw home JSON taken from the "home_json" argument when FULL_UPS_MAIN_DATA is handled.
     */
    private String mWindZhuanHomeJson;

    /**
     * Static, so it counts onResume calls across every instance in the process. Only the very
     * first resume skips the refresh, because the initial data arrives through the arguments path
     * instead.
     */
    private static int count = 0;
    private TextView mTvMainUic;
    private MagicTextView mTvNowBalance;
    private MagicTextView mTvTodayEarn;
    private Dialog mLoadingDialog;

    /**
     * Used for the "last refreshed" text in the pull header, to minute precision.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
    /**
     * Both handlers are created during field initialisation, so they bind to the looper of the
     * thread that constructs the fragment. Views are touched from their callbacks.
     */
    private AccountHandler mAccountHandler = new AccountHandler();
    private CallBackHandler mCallBackHandler = new CallBackHandler();
    /**
     * Reused buffer for getLocationInWindow: index 0 receives x and index 1 receives y.
     */
    int[] location = new int[2];
    // 总的转赚币数
    private double mTotalPoints;
    private PullScrollView mPullScrollView;
    private MagicTextView mTvTotalPoints;
    private TextView mTvHeaderHintTime;
    private ProgressBar mPbHeaderProgress;
    private ImageView mIvHeaderArrow;
    /**
     * Visible window height, measured in initView and public so other classes can read it.
     */
    public static int mWinheight;

    private Dialog mEventsDialog;
    private WebView mWebView;
    /**
     * Together with mClickCount, tracks rapid taps on the title.
     */
    private long mLastTime = 0;
    private int mClickCount = 0;

    public UpsZhuanFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frmView = inflater.inflate(R.layout.fragment_upszhuan, container, false);
        mActivity = getActivity();
        initView(frmView);
        // Arguments must be present. A nonzero type is sent unchanged as an AccountHandler message
        // code: 3000 fills from "home_json", 3001 loads over the network, and 0 does nothing.
        int mainType = getArguments().getInt("ups_main_type");
        if (mainType != 0) {
            mAccountHandler.sendEmptyMessage(mainType);
        }
        return frmView;
    }

    private void initView(View frmView) {
        Rect frame = new Rect();
        // The visible display frame excludes system decorations such as the status bar, so its
        // height is the usable window height.
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        mWinheight = frame.height();
        frmView.findViewById(R.id.ups_btn_exchange).setOnClickListener(this);
        mTitle = (TextView) frmView.findViewById(R.id.ups_tv_head_title);
        // The title comes from the cache, with a default used when nothing is stored.
        mTitle.setText(Proxy_Common_CacheManager.getCache(mActivity, "ups_main_title", "红包赚钱"));
        mTitle.setOnClickListener(this);
        frmView.findViewById(R.id.ups_tv_head_back).setVisibility(View.GONE);
        frmView.findViewById(R.id.ups_iv_menu_setting).setOnClickListener(this);
        mTvMainUic = (TextView) frmView.findViewById(R.id.ups_tv_main_uic);
        mTvNowBalance = (MagicTextView) frmView.findViewById(R.id.ups_tv_now_balance);
        mTvTodayEarn = (MagicTextView) frmView.findViewById(R.id.ups_tv_today_earn);
        mTvTotalPoints = (MagicTextView) frmView.findViewById(R.id.ups_tv_main_total_points);
        // ARGB colour with partial alpha, giving the three figure labels a translucent white.
        mTvMainUic.setTextColor(0x88ffffff);
        mTvNowBalance.setTextColor(0x88ffffff);
        mTvTodayEarn.setTextColor(0x88ffffff);
        mGridViewMenu = (CuScrollGridView) frmView.findViewById(R.id.gv_ups_main);
        mGridViewMenu.setOnItemClickListener(this);
        // Keeps the grid from taking focus. Together with the posted scrollTo below, this keeps
        // the content at its top.
        mGridViewMenu.setFocusable(false);
        mScrollView = (MagicScrollView) frmView.findViewById(R.id.ups_sv_content);
        // Posted so the reset runs after the first layout pass rather than before the content has
        // a size.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
        mPullScrollView = (PullScrollView) frmView.findViewById(R.id.ups_sv_main_pull);
        // The header views are assigned a few lines below. That order works because refresh only
        // fires when the user pulls, which happens after initView has returned.
        mPullScrollView.setOnRefreshListener(new PullScrollView.onRefreshListener() {
            @Override
            public void refresh() {
                mIvHeaderArrow.setVisibility(View.GONE);
                mTvHeaderHintTime.setText(formatter.format(System.currentTimeMillis ()));
                mPbHeaderProgress.setVisibility(View.VISIBLE);
                onRefreshData();
            }
        });
        mTvHeaderHintTime = (TextView) frmView.findViewById(R.id.header_hint_time);
        mPbHeaderProgress = (ProgressBar) frmView.findViewById(R.id.header_progressbar);
        mIvHeaderArrow = (ImageView) frmView.findViewById(R.id.header_arrow);
        mAdBannerView = (ImageCycleView) frmView.findViewById(R.id.iv_main_ad_banner_view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ups_btn_exchange) {
            Intent intent = new Intent(mActivity,UpsBrowserActivity.class);
            intent.putExtra("title","立即提现");
            intent.putExtra("url","http://www.upsdk.example/exchange/index");

            startActivity(intent);
        } else if (v.getId() == R.id.ups_iv_menu_setting) {
            Intent intent = new Intent(mActivity,UpsBrowserActivity.class);
            intent.putExtra("title","用户中心");
            intent.putExtra("url","http://www.upsdk.example/user/info");

            startActivity(intent);
        } else if (v.getId() == R.id.ups_tv_head_title) {
            // Counts title taps made less than 2 s apart. Trace: after a pause the first tap sets
            // the count to 1, and each fast tap adds one up to 8. The ninth fast tap finds 8,
            // builds an HttpUtilsDialog whose item click toasts the item's "ItemText" and
            // dismisses it, and resets the count to 0.
            long nowTime = System.currentTimeMillis();
            if (nowTime - mLastTime < 2000) {
                if (mClickCount <= 7) {
                    mClickCount ++;
                } else {
                    final HttpUtilsDialog httpUtilsDialog = new HttpUtilsDialog(mActivity);
                    httpUtilsDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                            Toast.makeText(mActivity, item.get("ItemText").toString(), Toast.LENGTH_SHORT).show();
                            httpUtilsDialog.dismiss();
                        }
                    });
                    mClickCount = 0;
                }

            } else {
                mClickCount = 1;
            }
            // Updated on every tap, so the 2 s window is measured between consecutive taps, not
            // from the first one.
            mLastTime = nowTime;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem menuItem = mMenuItems.get(position);
        // Kind 0 opens the item's URL in UpsBrowserActivity, passing its cdn flag, and kind 1
        // opens UpsZhuanTaskActivity. Kind 11 calls SDKInit.initAdList. Any other kind does
        // nothing.
        int type = menuItem.getItem_type();
        if (type == 0) {
            Intent intent = new Intent(mActivity,UpsBrowserActivity.class);
            intent.putExtra("title",menuItem.getItem_desc());
            intent.putExtra("url",menuItem.getItem_cdn_url());
            intent.putExtra("cdn",menuItem.getItem_cdn());
            startActivity(intent);
        } else if (type == 1) {
            Intent intent = new Intent(mActivity,UpsZhuanTaskActivity.class);
            startActivity(intent);
        } else if (type == 11) {
            SDKInit.initAdList(mActivity);
        }
    }

    /**
     * Public hook for the host to return the content to the top, posted so it runs after any
     * pending layout; it is a no-op before onCreateView has run.
     */
    public void onPostScrollView() {
        if (mScrollView != null) {
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, 0);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips only the first resume in the process; the count is incremented afterwards, so the
        // second resume onward refreshes.
        if (count != 0) {
            onRefreshData();
        }
        ++ count;
    }

    private void onRefreshData() {
        // Shows the last known total right away, before the network reply replaces it.
        mTvTotalPoints.setValue(mTotalPoints);
        HashMap<String, String> map = new HashMap<String, String>();
        // Sent with no parameters. The manager's reply reaches mAccountHandler as HTTP_OK with the
        // body in msg.obj, or as MSG_FAILED.
        UpsHttpRunnableTask httpTask = new UpsHttpRunnableTask(mActivity, "http://api.upsdk.example/user/home/data", map, mAccountHandler);
        UpsHttpManager.getInstance(mActivity).addRequest(httpTask);
    }

    /**
     * 活动提示框
     */
    public Dialog getEventsView(Context ctx, String url) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View view = inflater.inflate(R.layout.ups_layout_events_webview, null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dialog_view);
        // Overwrites the shared mWebView field, so after a second popup webViewSetting and later
        // code see only the newest WebView.
        mWebView = (WebView) view.findViewById(R.id.wv_packet_main);
        webViewSetting(url, view);
        Dialog dialog = new Dialog(ctx, R.style.ups_events_dialog);
        // The inner RelativeLayout becomes the dialog content, not the inflated root.
        dialog.setContentView(layout);
        // Consumes BACK and SEARCH, so the popup closes only through the page's bridge calls to
        // doSomething or onClose.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Remote WebView debugging is switched on only when the app's manifest marks it
            // debuggable.
            WebView.setWebContentsDebuggingEnabled ((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Stretches the dialog window to full screen in both directions.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setLayout(layoutParams.width, layoutParams.height);
        return dialog;
    }

    /**
     * 配置活动弹窗的 WebView 并加载页面
     */
    private void webViewSetting(String url, View v) {
        // 启用支持javascript
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Exposes an EventsWebView instance to page script under the global name ups_sdk_events.
        mWebView.addJavascriptInterface(new EventsWebView(), "ups_sdk_events");
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Defers to the default alert handling; having a chrome client at all is what lets
            // alerts from the page show.
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });

        // 注册一个webviewClient事件，使webview在当前的Activity进行展示
        mWebView.setWebViewClient(new UPSEventsWebViewClient());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Reads the cookie stored by delWithResponseJson and sets it on four hosts, so pages on
        // each of them share the same session.
        String cookie = Proxy_Common_CacheManager.getCache(mActivity, "cookie", "");
        cookieManager.setCookie("http://api.upsdk.example", cookie);
        cookieManager.setCookie("http://203.0.113.10", cookie);
        cookieManager.setCookie("http://cdn.upsdk.example", cookie);
        cookieManager.setCookie("http://www.upsdk.example", cookie);
        // A value containing "http" is loaded as an absolute URL, and anything else is treated as
        // a path under the site root. Both append the fixed version query with "?".
        if (!TextStringUtils.isEmpty(url) && url.contains("http")) {
            mWebView.loadUrl(url + "?vc=10&vn=V1.9");
        } else {
            mWebView.loadUrl("http://www.upsdk.example" + url + "?vc=10&vn=V1.9");
        }
        // 使用软件渲染
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Same debuggable-only switch as in getEventsView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            WebView.setWebContentsDebuggingEnabled ((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    /**
     * 解析首页数据
     * @param jsonString
     * @throws JSONException
     */
    private void delWithResponseJson(String jsonString) throws JSONException {
        // A null or empty string leaves every view and cache untouched.
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Code 0 means success. Any other code shows the "msg" from the "err" object as a
            // toast.
            int code = jsonObject.optInt("code");
            JSONObject data = jsonObject.optJSONObject("data");
            if (code == 0) {
                /**
                 * 同步cookie
                 */
                String cookie = jsonObject.optString("Cookie");
                // Stored so that webViewSetting can hand the same session cookie to popup pages.
                Proxy_Common_CacheManager.saveCache(mActivity, "cookie", cookie, -1);
                // A relative "act" path takes precedence and is prefixed with the API host.
                // Otherwise a non-empty "activity" value is passed as is, and getEventsView
                // prefixes the site root itself when it lacks "http".
                String act = data.optString("act");
                if (!TextUtils.isEmpty(act)) {
                    mEventsDialog = getEventsView(mActivity, "http://api.upsdk.example" + act);
                    mEventsDialog.show();
                } else {
                    String activityUrl = data.optString("activity");
                    if (!TextUtils.isEmpty(activityUrl)) {
                        mEventsDialog = getEventsView(mActivity, activityUrl);
                        mEventsDialog.show();
                    }
                }

                /**
                 * 分享页提现UID绑定信息
                 */
                int status = data.optInt("status");
                // The uid is cached only for status 2 or 3. Other statuses leave any earlier
                // "ups_uid" in place.
                if (status == 2 || status == 3) {
                    String ups_uid = data.optString("uid");
                    Proxy_Common_CacheManager.saveCache(mActivity
                            , "ups_uid", ups_uid, -1);
                }
                // 菜单
                mMenuItems = new ArrayList<MenuItem>();
                // Each entry maps url, icon, title, kind, cdn and tipicon onto a MenuItem. The
                // list is rebuilt from scratch and then given to a new adapter, which keeps grid
                // positions aligned with mMenuItems.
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
                mGridViewMenu.setAdapter(new MainGridAdapter(mActivity, mMenuItems));
                // 广告轮播图
                mBannerList = new ArrayList<MenuItem>();
                mImageUrls = new ArrayList<String>();
                // Each banner adds its item and its image URL at the same step, so both lists stay
                // the same length and order for onImageClick.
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
                // 用户信息
                JSONObject user = data.optJSONObject("user");
                mTvMainUic.setText(user.optString("tid"));
                mTvTodayEarn.setText(user.optString("today_earn"));
                mTvNowBalance.setText(user.optString("points"));
                // Fed to MagicTextView.setValue as a double, unlike the other figures, which are
                // set as text.
                mTvTotalPoints.setValue(user.optDouble("total_points"));
                int user_binded = user.optInt("binded");
                Proxy_Common_CacheManager.saveCache(mActivity,"user_binded",user_binded,-1);
                String user_id = user.optString("id");
                Proxy_Common_CacheManager.saveCache(mActivity, "ups_user_id", user_id, -1);
                // Registers the total view with the scroll view, then measures all three figures
                // after 500 ms so their window positions reflect the finished layout.
                mScrollView.AddListener(mTvTotalPoints);
                mAccountHandler.sendEmptyMessageDelayed(ACCOUT_MAGIC_TEXT, 500);
                Proxy_Common_CacheManager.saveCache(mActivity, "tid", user.optString("tid"), -1);
                // A nonzero "fill" starts FullfillTaskRunnable on its own thread; nothing here
                // waits for it.
                if (data.optInt("fill") != 0) {
                    FullfillTaskRunnable task = new FullfillTaskRunnable(mActivity);
                    new Thread(task).start();
                }
            } else {
                JSONObject err = jsonObject.optJSONObject("err");
                String errorMsg = err.optString("msg");
                Toast.makeText(mActivity, "" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * 记录数字控件在窗口中的纵向位置
     */
    private void onMeasureTxt(MagicTextView mag) {
        // Only the y coordinate is kept, as the view's vertical position in the window.
        mag.getLocationInWindow(location);
        mag.setLocHeight(location[1]);
    }
    /**
     * 计数器
     */
    private class AccountHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACCOUT_MAGIC_TEXT:
                    onMeasureTxt(mTvNowBalance);
                    onMeasureTxt(mTvTodayEarn);
                    onMeasureTxt(mTvTotalPoints);
                    mScrollView.sendScroll(MagicScrollView.MSG_CHECK_VISIBLE, 0);
                    break;
                case FULL_UPS_MAIN_DATA:
                    // Parses the payload passed in by the host; a JSONException becomes a toast
                    // rather than a crash.
                    mWindZhuanHomeJson = getArguments().getString("home_json");
                    try {
                        delWithResponseJson(mWindZhuanHomeJson);
                    } catch (JSONException e) {
                        Toast.makeText(mActivity, getString(R.string.ups_net_data_exception), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A failed refresh ends the pull animation and restores the arrow, but leaves the
                // old figures on screen.
                case UpsHttpRunnableTask.MSG_FAILED:
                    mPullScrollView.stopRefresh();
                    mIvHeaderArrow.setVisibility(View.VISIBLE);
                    mPbHeaderProgress.setVisibility(View.GONE);
                    break;
                // Reply to onRefreshData. The body is in msg.obj, and only the user block is
                // applied: menus, banners, cookie and popup are left unchanged.
                case HttpURLConnection.HTTP_OK:
                    try {
                        // The header is reset before parsing, so the pull animation stops even
                        // when the JSON is malformed.
                        mPullScrollView.stopRefresh();
                        mIvHeaderArrow.setVisibility(View.VISIBLE);
                        mPbHeaderProgress.setVisibility(View.GONE);

                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            JSONObject user = data.optJSONObject("user");
                            mTvTodayEarn.setText(user.optString("today_earn"));
                            mTvNowBalance.setText(user.optString("points"));
                            // Kept in mTotalPoints so that the next onRefreshData can show it
                            // immediately.
                            mTotalPoints = user.optDouble("total_points");
                            mTvTotalPoints.setValue(mTotalPoints);
                            mTvMainUic.setText(user.optString("tid"));
                            Proxy_Common_CacheManager.saveCache(mActivity, "tid", user.optString("tid"), -1);
                            mScrollView.AddListener(mTvTotalPoints);
                            // Posted to this same handler, which re-measures the figures 500 ms
                            // later.
                            sendEmptyMessageDelayed(ACCOUT_MAGIC_TEXT, 500);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mActivity, getString(R.string.ups_net_data_exception), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PULL_UPS_MAIN_DATA:
                    // Shows a loading dialog and starts HomeRunnable on a new thread. Its reply
                    // goes to CallBackHandler, which dismisses the dialog on both success and
                    // failure.
                    mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity
                            , mActivity.getString(R.string.ups_net_request_data));
                    mLoadingDialog.show();
                    HomeRunnable task = new HomeRunnable(mActivity, mCallBackHandler);
                    new Thread(task).start();
                    break;
            }
        }
    }

    /**
     * Handles only HomeRunnable replies. Both cases dismiss mLoadingDialog, which
     * PULL_UPS_MAIN_DATA creates before starting the thread.
     */
    private class CallBackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A successful reply goes through the same full parse as argument data, so menus,
                // banners and the popup are all rebuilt.
                case HttpURLConnection.HTTP_OK:
                    mLoadingDialog.dismiss();
                    try {
                        delWithResponseJson(msg.obj.toString());
                    } catch (JSONException e) {
                        Toast.makeText(mActivity, getString(R.string.ups_net_data_exception), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UpsHttpRunnableTask.MSG_FAILED:
                    mLoadingDialog.dismiss();
                    Toast.makeText(mActivity, getString(R.string.ups_net_check_network)
                            , Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    /**
     * 广告轮播图监听
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView
            .ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
            // The position indexes mBannerList, which is filled in the same order as the image
            // list given to the carousel. Banners with an empty URL are ignored.
            if (mBannerList != null && !mBannerList.isEmpty()) {
                MenuItem imageCycle = mBannerList.get(position);
                if (!TextUtils.isEmpty(imageCycle.getItem_cdn_url())) {
                    Intent intent = new Intent(mActivity, UpsBrowserActivity.class);
                    intent.putExtra("title", imageCycle.getItem_desc());
                    intent.putExtra("url", imageCycle.getItem_cdn_url());
                    startActivity(intent);
                }
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // The carousel calls this for each image; loading runs asynchronously through
            // ImageLoadTask.
            ImageLoadTask task = new ImageLoadTask(imageURL, imageView);
            task.execute();
        }
    };
    /**
     * Keeps popup navigation inside the WebView. Returning true on every path stops the WebView
     * from loading the original URL itself.
     */
    private class UPSEventsWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // The version query joins with "&" when the URL already has a query and with "?"
                // otherwise. For example, "/a?x=1" gets "&vc=10&vn=V1.9".
                String separator = url.contains("?") ? "&" : "?";
                if (!TextStringUtils.isEmpty(url) && url.contains("http")) {
                    view.loadUrl(url + separator + "vc=10&vn=V1.9");
                } else if (Uri.parse(url).getScheme() != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl("http://www.upsdk.example" + url + separator + "vc=10&vn=V1.9");
                }
            } catch (Exception e) {
                // Any failure, such as no activity being able to handle the intent, is only
                // logged, and navigation is still reported as handled.
                e.printStackTrace();
            }
            return true;
        };

    }
    /**
     * Bridge object called by popup page script through the name ups_sdk_events.
     */
    public class EventsWebView implements JSEventsInterface {
        @Override
        @JavascriptInterface
        public void doSomething(int code, int type, String aid) {
            // Every doSomething call closes the popup first, whatever its code.
            if (mEventsDialog != null){
                mEventsDialog.dismiss();
            }
            // Code 102 also reloads the user figures through onRefreshData. The type and aid
            // arguments are ignored.
            if (code == 102) {
                onRefreshData();
            }
        }
        @Override
        @JavascriptInterface
        public void onClose() {
            // Only closes the popup; no data is reloaded.
            if (mEventsDialog != null){
                mEventsDialog.dismiss();
            }
        }
    }
}

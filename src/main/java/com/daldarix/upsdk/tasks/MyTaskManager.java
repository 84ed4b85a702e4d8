package com.daldarix.upsdk.tasks;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import cn.dow.android.DOW;

import com.daldarix.upsdk.rice.AdManager;
import com.daldarix.upsdk.rice.os.OffersManager;
import com.daldarix.upsdk.rice.os.df.DiyOfferWallManager;
import com.daldarix.upsdk.utils.UPSUtils;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.hongbaorl.DevInit;
import com.sellevo.dr.sdk.DRSdk;
import com.zy.phone.SDKInit;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MyTaskManager {
    private Context mContext;
    private ArrayList<ZhuanPlatform> mNormalList = new ArrayList<ZhuanPlatform>();
    private ArrayList<ZhuanPlatform> mExtendList = new ArrayList<ZhuanPlatform>();
    private static MyTaskManager mInstance;
    private long mLastLoadNormalList;
    private long mLastLoadExtendList;
    private static final long TIME_OUT_NORMAL_LIST_MS = 60 * 1000;
    private static final long TIME_OUT_EXTEND_LIST_MS = 60 * 1000;

    /**
     * getInstance keeps one shared instance built with the first context, and later contexts are
     * ignored.
     */
    public MyTaskManager(Context context) {
        mContext = context;
    }

    public static synchronized MyTaskManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new MyTaskManager(context);
        return mInstance;
    }

    /**
     * The user id comes from the cache and is empty when absent. The ad SDK ids come from the app
     * meta-data.
     */
    public synchronized void maybeNeedToInitAdsConfig() {
        final String ups_user_id = Proxy_Common_CacheManager.getCache(mContext, "ups_user_id", "");

        // you mi
        String youmiID = UPSUtils.getAppMetaData(mContext, "UM_PPID");
        String youmiKey = UPSUtils.getAppMetaData(mContext, "UM_PPKEY");
        AdManager.getInstance(mContext).init(youmiID, youmiKey, false, false);

        // The offers settings and the DIY wall launch happen only for a non-empty user id. The
        // other SDKs get the id even when it is empty.
        if(!TextStringUtils.isEmpty(ups_user_id)){
			OffersManager.getInstance(mContext).setCustomUserId(ups_user_id);// 设置自定义用户账号
			OffersManager.getInstance(mContext).setUsingServerCallBack(true); // 是否使用服务器回调
            // DiyOffersWall
            DiyOfferWallManager.getInstance(mContext).onAppLaunch();
        }

        String dianle = UPSUtils.getAppMetaData(mContext, "DJ_PPID");

        // The context must be an Activity or a Service; any other Context fails the Service cast.
        if (mContext instanceof Activity) {
            DevInit.initGoogleContext((Activity) mContext, dianle);
        } else {
            DevInit.initGoogleContext((Service) mContext, dianle);
        }

        DevInit.setCurrentUserID(mContext, ups_user_id);

        DOW.getInstance(mContext).init();
        DOW.getInstance(mContext).setUserId(ups_user_id);

        String dianru = UPSUtils.getAppMetaData(mContext, "DR_PPID");

        DRSdk.initialize(mContext, true, ups_user_id, dianru);

        String zhongyi = UPSUtils.getAppMetaData(mContext, "ZY_PPID");
        SDKInit.initAd(mContext, zhongyi, ups_user_id);
    }

    private boolean isTaskListAvailable(ArrayList<ZhuanPlatform> list) {
        boolean ret = false;
        if (list != null && !list.isEmpty()) {
            ret = true;
        }
        return ret;
    }

    private ScheduledExecutorService mAdTaskAutoLoaderExecutor = Executors
            .newScheduledThreadPool(3);
    private Runnable mAutoLoadAdsRunnable = null;

    /**
     * Schedules only once, and later calls do nothing. Exceptions are swallowed because
     * scheduleAtFixedRate drops all future runs after one throws.
     */
    public synchronized void startAutoLoadAds() {
        if (mAutoLoadAdsRunnable == null) {
            mAutoLoadAdsRunnable = new Runnable() {
                public void run() {
                    try {
                        // refresh extend list
                        if (isNeedToReload(mExtendList, mLastLoadExtendList,
                                TIME_OUT_EXTEND_LIST_MS)) {
                            LoadExtendList();
                        }
                        // refresh normal list
                        if (isNeedToReload(mNormalList, mLastLoadNormalList,
                                TIME_OUT_NORMAL_LIST_MS)) {
                            LoadNormalList();
                        }
                    } catch (Throwable e) {
                    }
                }
            };

            // 首次延迟1分钟，之后每隔5分钟执行一次
            mAdTaskAutoLoaderExecutor.scheduleAtFixedRate(mAutoLoadAdsRunnable,
                    1L, 5L, TimeUnit.MINUTES);
        }
    }

    /**
     * 该方法非线程安全，如果在多线程中调用，必须处于同步block中
     */
    private boolean isNeedToReload(ArrayList<ZhuanPlatform> list,
            long lastLoadTime, long time_out_ms) {
        // A reload is needed when more than 60 s have passed since the last successful load, or
        // the list is empty. For example, loaded at 0 and checked at 61 s gives a reload. At 30 s
        // with entries, the cache is reused.
        long now = System.currentTimeMillis();
        boolean needToReLoad = false;
        // The last-load time starts at 0, so the first check always reloads. Every 5-minute auto
        // tick is past the 60 s limit, so each tick reloads.
        if (now - lastLoadTime > time_out_ms) {
            needToReLoad = true;
        } else if (!isTaskListAvailable(list)) {
            needToReLoad = true;
        }
        return needToReLoad;
    }

    /**
     * 线程安全
     */
    public synchronized ArrayList<ZhuanPlatform> LoadNormalList() {
        // Returns the cached list while it is fresh.
        ArrayList<ZhuanPlatform> normalList = null;
        try {
            if (!isNeedToReload(mNormalList, mLastLoadNormalList,
                    TIME_OUT_NORMAL_LIST_MS)) {// 小于timeout_ms，不需要重新加载
                normalList = mNormalList;
            } else {// 需要重新加载
                normalList = new ArrayList<ZhuanPlatform>(ZhuanTaskLoadManager.getInstance(mContext)
                        .loadNormalTask());
                // An empty or failed load returns null and keeps the old cache and timestamp, so
                // the next call retries.
                if (isTaskListAvailable(normalList)) {
                    mNormalList = normalList;
                    mLastLoadNormalList = System.currentTimeMillis();
                } else {
                    normalList = null;
                }
            }
        } catch (Throwable e) {
            normalList = null;
        }

        return normalList;
    }

    /**
     * 线程安全
     */
    public synchronized ArrayList<ZhuanPlatform> LoadExtendList() {
        // As with the normal list, an empty load returns null and leaves the cache and timestamp
        // unchanged.
        ArrayList<ZhuanPlatform> extendList = null;
        try {
            if (!isNeedToReload(mExtendList, mLastLoadExtendList,
                    TIME_OUT_EXTEND_LIST_MS)) {// 小于timeout_ms，不需要重新加载
                extendList = mExtendList;
            } else {
                ArrayList<ZhuanPlatform> list = new ArrayList<ZhuanPlatform>(ZhuanTaskLoadManager.getInstance(mContext).loadExtendTask());
                if (isTaskListAvailable(list)) {
                    extendList = mExtendList = list;
                    mLastLoadExtendList = System.currentTimeMillis();
                }
            }
        } catch (Throwable e) {
            extendList = null;
        }
        return extendList;
    }
}

/*
 * Stateless static helpers for the SDK: start-up setup, status bar colouring, a check on the
 * system download service, two-decimal rounding and manifest meta-data lookup, each working only
 * on the Context or Activity passed in.
 */
package com.daldarix.upsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.daldarix.upsdk.utils.common.PhoneInfos;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UPSUtils {
    private static final String DOWNLOAD_PROVIDER_PACKAGE = "com.android.providers.downloads";

    /**
     * SDK初始化：读取设备信息和渠道号(cno/uic)
     */
    public static void initUserSystem(Context context) {
        // The returned instance is not kept here.
        PhoneInfos.getInstance(context);
    }

    /**
     * 状态栏颜色：5.0以上直接设置，4.4使用透明状态栏加一个着色的View
     */
    public static void setColor(Activity activity, int colorResId) {
        int color = activity.getResources().getColor(colorResId);
        Window window = activity.getWindow();
        // From Lollipop the window draws the bar itself, so the translucent flag is cleared and
        // the colour set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat the bar is made translucent and a coloured view of status-bar height is
            // added to the decor view under it; fitsSystemWindows on the first content child keeps
            // the layout below the bar. Below KitKat nothing changes.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View statusView = new View(activity);
            statusView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
            statusView.setBackgroundColor(color);
            decorView.addView(statusView);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }

    private static int getStatusBarHeight(Context context) {
        // If the platform dimension is not found the height is 0, so the coloured view takes no
        // space.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 系统DownloadManager是否存在且未被停用
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        if (context.getSystemService(Context.DOWNLOAD_SERVICE) == null) {
            return false;
        }
        try {
            // DEFAULT or ENABLED count as available; DISABLED, DISABLED_USER and other states
            // return false.
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PROVIDER_PACKAGE);
            return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (IllegalArgumentException e) {
            // 下载服务不在这个包名下(厂商系统)，服务本身存在即可用
            return true;
        }
    }

    /**
     * 四舍五入保留两位小数
     */
    public static double formatNumber(double number) {
        // BigDecimal.valueOf throws on NaN or infinity, so those values pass through unchanged.
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return number;
        }
        // valueOf goes through the double's shortest decimal string, so 2.345 rounds to 2.35 and
        // -2.345 to -2.35, as HALF_UP rounds ties away from zero.
        return BigDecimal.valueOf(number).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 读取application的meta-data，数字也按字符串返回；没有时返回""
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // e.g. a numeric meta-data value 100 comes back as "100"; a missing key, bundle or
                // package gives "".
                Object value = info.metaData.get(key);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }
}

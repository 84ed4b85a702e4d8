/*
 * Caches device identifiers and the app's version code in static fields, and copies channel
 * markers from the installed APK into the cache. getInstance must run first: it stores the
 * Context, TelephonyManager and PackageManager that every static getter reads, and it rescans the
 * APK through getApkParents. Each getter queries the system once and keeps the result, but a null
 * identifier is queried again on the next call. getApkParents looks for META-INF entries whose
 * names start with cno or uic and saves the text after their first underscore through
 * Proxy_Common_CacheManager.
 */
package com.daldarix.upsdk.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PhoneInfos {
    private static Context mContext;

    private static PhoneInfos mInstance = null;

    private static String phoneImsi = null;
    private static String phoneNumber = null;
    private static String phoneImei = null;

    private static TelephonyManager mTelephonyManager = null;
    private static PackageManager mPackageManager = null;

    /**
     * Zero doubles as the not-yet-read marker, so a lookup that failed and left it at zero is
     * retried on the next call.
     */
    private static int versinCode = 0;

    private PhoneInfos(){}

    /**
     * getApkParents runs on every call, not just the first, so each call reopens and scans the
     * whole APK.
     */
    public static PhoneInfos getInstance(Context context){
        // Only the first Context is kept. The context passed to later calls is ignored.
        if (null == mContext){
            mContext = context;
        }

        if (null == mTelephonyManager){
            mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            mPackageManager = mContext.getPackageManager();
        }

        if (null == mInstance){
            mInstance = new PhoneInfos();
        }
        getApkParents();
        return mInstance;
    }

    public static String getPhoneImsi(){
        if (null == phoneImsi){
            phoneImsi = mTelephonyManager.getSubscriberId();
        }
        return phoneImsi;
    }

    public static String getPhoneImei(){
        if (null == phoneImei){
            phoneImei = mTelephonyManager.getDeviceId();
        }
        return phoneImei;
    }

    public static String getPhoneNumber(){
        if (null == phoneNumber){
            phoneNumber = mTelephonyManager.getLine1Number();
        }
        return phoneNumber;
    }

    public static int getVersinCode(){
        if (versinCode == 0){
            // Any failure here is swallowed, and the method then returns 0.
            try {
                PackageInfo pi = mPackageManager.getPackageInfo(mContext.getPackageName(),0);
                versinCode = pi.versionCode;
            } catch (Exception e) {

            }
        }
        return versinCode;
    }

    public static void getApkParents(){
        String cno = "";
        String uic = "";
        ZipFile zipfile = null;

        // sourceDir is the path of the installed APK, which is opened below as a zip archive.
        ApplicationInfo appinfo = mContext.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()){
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // The scan stops once entries matching both prefixes have been found.
                if (entryName.startsWith("META-INF/cno")){
                    cno = entryName;
                    if (!uic.isEmpty()){
                        break;
                    }
                }else if (entryName.startsWith("META-INF/uic")){
                    uic = entryName;
                    if (!cno.isEmpty()){
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (null != zipfile){
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A name is saved only if it has text after the first underscore. For example,
        // META-INF/cno_abc_1 splits into three parts, and skipping META-INF/cno plus one character
        // leaves abc_1. An empty name, or one with no underscore, splits into one part, so nothing
        // is stored.
        String[] cnoarr = cno.split("_");
        if (null != cnoarr && cnoarr.length >= 2){
            Proxy_Common_CacheManager.saveCache(mContext,"cno",cno.substring(cnoarr[0].length() +1),-1L);
        }
        String[] uicarr = uic.split("_");
        if (null != uicarr && uicarr.length >= 2){
            Proxy_Common_CacheManager.saveCache(mContext,"uic",uic.substring(uicarr[0].length() +1),-1L);
        }
    }
}

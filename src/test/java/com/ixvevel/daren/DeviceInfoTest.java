/*
 * Checks two kinds of data the SDK gathers. AppUpdateInfo keeps a download only for a reply with
 * code 0, a non-empty url and a high enough version code. The home request carries the channel,
 * app version, saved ids, IMEI and two values read from META-INF entry names in the APK. The
 * second test clears PhoneInfos' static fields by reflection, grants the phone permission, and
 * rewrites the APK twice with an init after each, so the request holds both entries.
 */
package com.ixvevel.daren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.daldarix.upsdk.UPS;
import com.daldarix.upsdk.rice.update.AppUpdateInfo;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.PhoneInfos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DeviceInfoTest extends AppTestBase {
    @Test
    public void updateInfoOnlyForCodeZeroUrlAndNewerVersion() {
        AppUpdateInfo info = update("{\"c\":0,\"d\":{\"url\":\"http://cdn.service.example/download/app.apk\",\"vc\":2,\"vn\":\"V2.0\",\"tips\":\"修复问题\"}}");
        assertEquals("http://cdn.service.example/download/app.apk", info.getUrl());
        assertEquals(2, info.getVersionCode());
        assertEquals("V2.0", info.getVersionName());
        assertEquals("修复问题", info.getUpdateTips());
        // Each reply breaks one rule: code 1, an empty url, or vc 1 against the accepted 2; then
        // the url is null and the version code 0.
        for (String json : new String[] {"{\"c\":1,\"d\":{\"url\":\"http://a.example/a.apk\",\"vc\":2}}",
                "{\"c\":0,\"d\":{\"url\":\"\",\"vc\":2}}", "{\"c\":0,\"d\":{\"url\":\"http://a.example/a.apk\",\"vc\":1}}"}) {
            assertNull(json, update(json).getUrl());
            assertEquals(json, 0, update(json).getVersionCode());
        }
    }

    @Test
    public void requestsSendChannelImeiAndSavedIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // PhoneInfos keeps the context, telephony manager and IMEI in static fields; clearing them
        // makes it read the device id set below.
        for (String field : new String[] {"mContext", "mTelephonyManager", "phoneImei"}) {
            java.lang.reflect.Field f = PhoneInfos.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        // The value is the entry name after its prefix: cno_ab_7 gives ab_7 and uic_9 gives 9, as
        // the request below shows.
        apk(app, "META-INF/cno_ab_7");
        UPS.initUserSystem(app, "ups-app", "ups-plugin");
        apk(app, "META-INF/uic_9");
        // The request holds both values, so the one read by the first init is still used after the
        // APK changes.
        UPS.initUserSystem(app, "ups-app", "ups-plugin");
        UPS.getInstance().setUpsChannel("huawei");
        UPS.getInstance().setAppVersionCode(7);
        // Both ids are read from this cache when the request is built.
        Proxy_Common_CacheManager.saveCache(app, "ups_uid", "u10001", -1L);
        Proxy_Common_CacheManager.saveCache(app, "ups_user_id", "10001", -1L);
        UPS.getInstance().showUserSystem(Robolectric.buildActivity(Activity.class).setup().get());
        // Showing the user system sends the home request in the background, so the test waits
        // until the stub records it.
        waitFor("the home request", () -> !mServer.requests("/user/home/data").isEmpty());
        Map<String, String> sent = mServer.requests("/user/home/data").get(0);
        // Map.of equality means the request may send no other parameter.
        assertEquals(Map.of("ups_appid", "ups-app", "ups_exid", "ups-plugin", "ups_channel", "huawei", "ups_app_vc", "7",
                "ups_uid", "u10001", "ups_user_id", "10001", "cno", "ab_7", "uic", "9", "imei", "861234567890123"), sent);
    }

    private static AppUpdateInfo update(String json) {
        return new AppUpdateInfo(RuntimeEnvironment.getApplication(), json);
    }

    /** Makes the app's APK a zip holding the one channel entry. */
    private static void apk(Application app, String entry) throws Exception {
        File apk = File.createTempFile("channel", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            // The entries hold no data; only their names are read.
            zip.putNextEntry(new ZipEntry(entry));
        }
        // Pointing sourceDir at the zip makes the app read this file as its own APK.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }
}

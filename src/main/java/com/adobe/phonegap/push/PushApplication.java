/*
 * At application start, chooses between Huawei push and Xiaomi push, and registers with Xiaomi
 * when Huawei is not chosen. This happens only in the app's main process. The choice is kept in
 * the public static is_use_hwpush. onTerminate reads that flag to decide whether to unregister
 * from Xiaomi push.
 */
package com.adobe.phonegap.push;

import android.app.ActivityManager;
import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.sohu.mail.client.cordova.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.sohumail.util.OSProperties;

public class PushApplication extends Application {

    public static final String TAG = PushApplication.class.getSimpleName();
    /**
     * Stays false unless the ROM is EMUI and its version number parses as 3.0 or higher. False
     * means Xiaomi push is registered.
     */
    public static boolean is_use_hwpush = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "MODEL=" + Build.MODEL);

        // Other processes of the app skip both the version check and the Xiaomi registration, so
        // registration runs once per app start.
        if (shouldInit()) {
            // Huawei push is used on EMUI 3.0 and later
            if (OSProperties.isEMUI()) {
                String version = OSProperties.getRomVersion();
                Matcher matcher = EMUI.matcher(version);
                if (matcher.find()) {
                    // The pattern captures the number after the last underscore. For example, a
                    // version string "X_3.1" gives 3.1, so the flag becomes true, while "X_2.3"
                    // gives 2.3 and it stays false. With no match, the flag keeps its previous
                    // value.
                    is_use_hwpush = Float.parseFloat(matcher.group(1)) >= 3.0f;
                }
            }
            Resources res = getResources();
            if (!is_use_hwpush) {
                MiPushClient.registerPush(this, res.getString(R.string.mipush_appid), res.getString(R.string.mipush_appkey));
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (!is_use_hwpush) {
            MiPushClient.unregisterPush(this);
        }
    }

    // Only the main process registers for push
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Both the pid and the process name must match, so a secondary process of the same app
            // returns false.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private static Pattern EMUI = Pattern.compile(".*_(\\d+(?:\\.\\d+)?)");
}

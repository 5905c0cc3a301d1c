/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushClient, which no registry serves; push services are not
 * rebuilt here. Registering and unregistering only leave a log line under the tag MiPushClient.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

    private static final String TAG = "MiPushClient";

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i(TAG, "registerPush " + context.getPackageName() + " appId=" + appId + " appKey=" + appKey);
    }

    public static void unregisterPush(Context context) {
        Log.i(TAG, "unregisterPush " + context.getPackageName());
    }
}

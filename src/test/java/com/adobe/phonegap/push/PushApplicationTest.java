/*
 * Robolectric tests of the application's push start-up, observed through the log lines kept under
 * the MiPushClient tag. They cover the MiPush registration and unregistration, the switch to the
 * other push client that the ro.build.version.emui property selects through the static
 * is_use_hwpush flag, and the skip in a process that is not the main one. restart replays onCreate
 * with a chosen property value, so one test can see several start-ups.
 */
package com.adobe.phonegap.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class PushApplicationTest {

    private PushApplication app;

    @Before
    public void setUp() {
        // Robolectric has already run this Application's onCreate before each test, so the first
        // test checks the registration made at start-up without calling onCreate itself.
        app = (PushApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        PushApplication.is_use_hwpush = false; // the next test is a new process
    }

    private static List<String> miPushCalls() {
        return ShadowLog.getLogsForTag("MiPushClient").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * The flag and the log are cleared first so that only this start-up's choice and calls are
     * counted.
     */
    private void restart(String emuiVersion) {
        PushApplication.is_use_hwpush = false;
        ShadowLog.clear();
        ShadowSystemProperties.override("ro.build.version.emui", emuiVersion);
        app.onCreate();
    }

    @Test
    public void startRegistersMiPushAndTerminateUnregistersIt() {
        // Exactly one line is expected, carrying the package name and the configured app id and
        // key.
        assertEquals(Collections.singletonList("registerPush com.sohu.mail.client.cordova"
                + " appId=placeholder-mipush-appid appKey=placeholder-mipush-appkey"), miPushCalls());
        ShadowLog.clear();
        app.onTerminate();
        assertEquals(Collections.singletonList("unregisterPush com.sohu.mail.client.cordova"), miPushCalls());
    }

    @Test
    public void emuiFromVersionThreeUsesHuaweiPush() {
        // A version from 3 on sets the flag, and terminating then makes no MiPushClient call at
        // all, not even an unregister.
        restart("EmotionUI_3.1");
        assertTrue(PushApplication.is_use_hwpush);
        app.onTerminate();
        assertEquals(Collections.emptyList(), miPushCalls());

        // Below version 3 the app falls back to one MiPush call, the registration.
        restart("EmotionUI_2.3");
        assertEquals(1, miPushCalls().size());
    }

    @Test
    public void onlyTheMainProcessRegisters() {
        // A process record with this pid but the :pushservice name makes the app see itself as
        // running outside the main process, so onCreate registers nothing, even with an empty
        // version.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                "com.sohu.mail.client.cordova:pushservice", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        restart("");
        assertEquals(Collections.emptyList(), miPushCalls());
    }
}

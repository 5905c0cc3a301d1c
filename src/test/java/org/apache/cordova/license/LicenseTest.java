/*
 * Tests the licence screen: on first launch it loads license.html with only the License plugin and
 * ignores the back key. Agreeing stores AgreePrivacy in the default shared preferences and opens
 * PushMainActivity as a fresh task, and every later launch goes there straight away. Another
 * action opens the app's system settings page.
 */
package org.apache.cordova.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sohu.mail.client.cordova.Page;
import com.sohu.mail.client.cordova.PushMainActivity;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void firstLaunchShowsTheLicencePageWithItsPluginsOnly() {
        Page page = Page.open(LicenseActivity.class);
        // Only License is loaded, so the page that runs before agreement cannot reach the mail or
        // hot-fix plugins.
        assertEquals("file:///android_asset/www/license.html", shadowOf(page.view).getLastLoadedUrl());
        PluginManager plugins = page.view.getCordovaWebView().getPluginManager();
        assertNotNull(plugins.getPlugin("License"));
        assertNull(plugins.getPlugin("SohuMail"));
        assertNull(plugins.getPlugin("HotFix"));
        // Back on the licence page is swallowed, so the activity is not finishing.
        page.activity.onBackPressed();
        assertFalse(page.activity.isFinishing());
    }

    @Test
    public void agreeingOpensTheMainScreenNowAndAtLaterLaunches() throws Exception {
        Page page = Page.open(LicenseActivity.class);
        assertEquals("S01 sOK", page.result(page.exec("License", "openMainActivity")));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(page.activity).getBoolean("AgreePrivacy", false));
        assertOpensMainScreen(shadowOf(page.activity).getNextStartedActivity());

        // A new licence activity built after agreement starts the main screen at once and never
        // creates the web view with id 100.
        LicenseActivity later = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertOpensMainScreen(shadowOf(later).getNextStartedActivity());
        assertNull(later.findViewById(100));
    }

    private static void assertOpensMainScreen(Intent intent) {
        assertEquals(PushMainActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the main screen starts a new task
        // and back cannot return to the licence page.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void opensTheAppsSystemSettings() throws Exception {
        Page page = Page.open(LicenseActivity.class);
        // The answer is awaited only so that the call finishes before the started intent is read.
        page.result(page.exec("License", "openApplicationDetailsSettings"));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        // The settings intent targets this app through a package: URI.
        assertEquals(Uri.parse("package:com.sohu.mail.client.cordova"), intent.getData());
    }
}

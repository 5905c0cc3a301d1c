/*
 * Checks that the main screen loads index.html from the app's www assets and that its plugin
 * manager holds each of the four services the page calls.
 */
package com.sohu.mail.client.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMainActivityTest {

    @Test
    public void loadsTheMailAppWithEveryPlugin() {
        Page page = Page.open(PushMainActivity.class);
        assertEquals("file:///android_asset/www/index.html", shadowOf(page.view).getLastLoadedUrl());
        PluginManager plugins = page.view.getCordovaWebView().getPluginManager();
        // The service name is the assertion message, so a failure names the missing plugin.
        for (String service : new String[]{"License", "SohuMail", "HotFix", "PushNotification"}) {
            assertNotNull(service, plugins.getPlugin(service));
        }
    }
}

/*
 * Decides on each launch whether to show the privacy policy, based on a stored agreement flag. If
 * the user has already agreed, it goes straight to PushMainActivity in a fresh task. If not, it
 * trims the Cordova plugin list and loads a local license page. The flag lives in the default
 * shared preferences under "AgreePrivacy", which LicensePlugin sets when the page calls
 * openMainActivity.
 */
package org.apache.cordova.license;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sohu.mail.client.cordova.PushMainActivity;

import org.apache.cordova.CordovaActivity;

/**
 * Licence Activity 只显示隐私政策
 * 具体逻辑控制交给前端
 */
public class LicenseActivity extends CordovaActivity {
    public static final String TAG = LicenseActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context applicationContext = getApplicationContext();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // A missing key reads as false, so the license page is shown on the first launch.
        boolean isAgree = defaultSharedPreferences.getBoolean("AgreePrivacy", false);

        if (isAgree) {
            Intent intent = new Intent(applicationContext, PushMainActivity.class);
            // NEW_TASK combined with CLEAR_TASK ends this activity's task, so pressing back on the
            // main screen does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // Only the License, SplashScreen, InAppBrowser and Whitelist entries survive. This
            // runs before loadUrl so the web view is set up with just these plugins.
            pluginEntries.removeIf(pluginEntry -> (
                    !"License".equals(pluginEntry.service)
                            && !"SplashScreen".equals(pluginEntry.service)
                            && !"InAppBrowser".equals(pluginEntry.service)
                            && !"Whitelist".equals(pluginEntry.service)
            ));
            launchUrl = "file:///android_asset/www/license.html";
            loadUrl(launchUrl);
        }
    }

    /**
     * Not calling super means the back key never closes the license screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

}

/*
 * Handles two actions called from the web page. openMainActivity stores the agreement under
 * "AgreePrivacy", the same default-preferences key LicenseActivity reads on each start, and then
 * starts PushMainActivity in a new, cleared task. openApplicationDetailsSettings opens the system
 * details screen for this app's package. Each activity start is posted to the UI thread, and
 * success is reported without waiting for it. execute returns true whatever the action string is.
 */
package org.apache.cordova.license;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.sohu.mail.client.cordova.PushMainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Licence Plugin
 */
public class LicensePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("openMainActivity")) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(cordova.getContext());
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            edit.putBoolean("AgreePrivacy", true);
            // commit writes synchronously, so the flag is saved before the main activity is
            // started. Any later launch of LicenseActivity then skips the license page.
            edit.commit();
            // The intent's flags clear the task that holds the license activity, so it does not
            // stay behind the main screen.
            cordova.getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(cordova.getContext(), PushMainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            cordova.getActivity().startActivity(intent);
                        }
                    }
            );
            callbackContext.success();
        } else if (action.equals("openApplicationDetailsSettings")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = cordova.getActivity();
                    // This builds the Uri "package:<this app's package>", which tells the settings
                    // action whose details page to open.
                    Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(localIntent);
                }
            });
            callbackContext.success();
        }
        return true;
    }

}

/*
 * Prints, without asserting anything, how the app starts from its manifest: the application class,
 * the activity behind the launch intent, the URL its web view loaded, and whether the running
 * plugin manager holds each plugin that config.xml declares.
 */
package com.sohu.mail.client.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as Android does: the Application from the manifest, then the
 * launcher activity; prints what the screen loaded. Run: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest's launch intent; with no such activity the
        // intent is null and the test fails there.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, and passing the intent lets
        // the activity see the same intent Android would send.
        Activity activity = Robolectric.buildActivity(launcher, start).setup().get();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("activity: " + activity.getClass().getName());
        // The Cordova web view is found by id 100, the same id Page uses.
        SystemWebView view = activity.findViewById(100);
        System.out.println("page: " + shadowOf(view).getLastLoadedUrl());
        PluginManager plugins = view.getCordovaWebView().getPluginManager();
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(activity);
        for (PluginEntry entry : config.getPluginEntries()) {
            // Comparing config.xml with the manager shows which declared plugins this activity did
            // not load.
            System.out.println("plugin " + entry.service + (plugins.getPlugin(entry.service) != null ? ": kept" : ": left out"));
        }
    }
}

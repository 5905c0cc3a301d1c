package com.sohu.mail.client.cordova;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.JsPromptResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/**
 * Plays the web page in a test: opens the Cordova bridge with the prompt that cordova.js sends and
 * calls plugins through it. Each answer reads "STATUS PAYLOAD" as the bridge encodes it, such as
 * "S01 sok" (success, string ok) or "F09 sPermission denied" (error).
 */
public class Page {

    public final Activity activity;
    public final SystemWebView view;
    private final ExposedJsApi bridge;
    private final int secret;
    private final List<String> messages = new ArrayList<>();
    private int calls;

    public Page(Activity activity) {
        this.activity = activity;
        view = activity.findViewById(100);
        bridge = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
        JsPromptResult prompt = new JsPromptResult(result -> { });
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "file:///android_asset/www/", "", "gap_init:0", prompt);
        secret = Integer.parseInt(prompt.getStringResult());
    }

    public static Page open(Class<? extends Activity> activity) {
        return new Page(Robolectric.buildActivity(activity).setup().get());
    }

    /**
     * cordova.exec(service, action, args); answers the id of the call's callback.
     */
    public String exec(String service, String action, Object... args) throws Exception {
        String id = service + ++calls;
        receive(bridge.exec(secret, service, action, id, new JSONArray(args).toString()));
        return id;
    }

    /**
     * The next answer to the callback, or null when none has come.
     */
    public String poll(String id) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        receive(bridge.retrieveJsMessages(secret, false));
        for (Iterator<String> it = messages.iterator(); it.hasNext(); ) {
            String[] message = it.next().split(" ", 3);
            if (message[1].equals(id)) {
                it.remove();
                return message[0] + " " + message[2];
            }
        }
        return null;
    }

    /**
     * The next answer to the callback, waiting up to ten seconds for it.
     */
    public String result(String id) throws Exception {
        for (int i = 0; i < 500; i++) {
            String result = poll(id);
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        fail("no answer to " + id);
        return null;
    }

    private void receive(String packed) {
        for (int i = 0; packed != null && i < packed.length() && packed.charAt(i) != '*'; ) {
            int space = packed.indexOf(' ', i);
            int end = space + 1 + Integer.parseInt(packed.substring(i, space));
            messages.add(packed.substring(space + 1, end));
            i = end;
        }
    }
}

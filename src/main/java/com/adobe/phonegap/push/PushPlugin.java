package com.adobe.phonegap.push;

import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova service PushNotification: the page's init call keeps its callback, and the push services
 * send the registration id and each message through it.
 */
public class PushPlugin extends CordovaPlugin {

    /**
     * The latest registration id; one stored before the page called init is sent at init.
     */
    public static String registration_id;
    private static CallbackContext pushContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (!"init".equals(action)) {
            return false;
        }
        pushContext = callbackContext;
        if (registration_id != null) {
            sendRegistrationId();
        }
        return true;
    }

    public static void sendRegistrationId() {
        try {
            sendEvent(new JSONObject().put("registrationId", registration_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendExtras(Bundle extras) {
        JSONObject json = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                json.put(key, extras.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(json);
    }

    private static void sendEvent(JSONObject json) {
        if (pushContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, json);
            result.setKeepCallback(true);
            pushContext.sendPluginResult(result);
        }
    }
}

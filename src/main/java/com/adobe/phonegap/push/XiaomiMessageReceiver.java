/*
 * Handles Xiaomi push callbacks. When a notification arrives, each key of its JSON content goes
 * into a Bundle as a string, the title and description are added, and the Bundle is sent to
 * PushPlugin.sendExtras. A successful register command stores the first command argument as
 * PushPlugin.registration_id and calls sendRegistrationId. The pass-through, click and
 * register-result callbacks only log.
 */
package com.adobe.phonegap.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiMessageReceiver extends PushMessageReceiver {

    public static final String TAG = XiaomiMessageReceiver.class.getSimpleName();

    @Override
    // 接收服务器推送的透传消息
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.i(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        Log.i(TAG, "Receive a passthrough message: " + message.getContent());
    }

    @Override
    // 接收服务器推送的通知消息，用户点击后触发
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.i(TAG, "onNotificationMessageClicked is called. " + message.toString());
        Log.i(TAG, "Clicked a notification message. Content: " + message.getContent());
    }

    @Override
    // 收到通知消息时，将内容转发给插件
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.i(TAG, "onNotificationMessageArrived is called. " + message.toString());
        Log.i(TAG, "Arrived a notification message. Content: " + message.getContent());
        Bundle param = new Bundle();
        try {
            // If the content is not a JSON object, the exception is printed and the Bundle still
            // carries the title and message. Non-string JSON values are stored in their string
            // form by getString.
            JSONObject jsonObj = new JSONObject(message.getContent());
            for (Iterator<String> it = jsonObj.keys(); it.hasNext(); ) {
                String key = it.next();
                param.putString(key, jsonObj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These keys are written after the JSON keys, so a "title" or "message" key in the content
        // is overwritten by the notification's own title and description.
        param.putString("title", message.getTitle());
        param.putString("message", message.getDescription());
        PushPlugin.sendExtras(param);
    }

    @Override
    // MiPushClient命令的处理结果；注册成功时上报regId
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.i(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        String result = null;
        String regId = null;
        List<String> args = message.getCommandArguments();
        // The first command argument is taken as the registration id. It stays null when the
        // argument list is null or empty.
        if (args != null && args.size() > 0) {
            regId = args.get(0);
        }
        if ("register".equals(command)) {
            long ret = message.getResultCode();
            // A result code of 0 means success. Only then is the id stored and reported, and it is
            // reported even if it is null.
            if (ret == 0L) {
                result = "onCommandResult: Register push success.";
                Log.i(TAG, "get mRegId: " + regId);
                PushPlugin.registration_id = regId;
                PushPlugin.sendRegistrationId();
            } else {
                result = "onCommandResult: Register push fail.";
            }
        } else {
            // For commands other than register, only the reason text is logged.
            result = message.getReason();
        }
        Log.i(TAG, result);
    }

    @Override
    // 客户端向服务器注册后的结果
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Same parsing as onCommandResult, but this callback only logs. The registration id
        // reaches the plugin only through onCommandResult.
        Log.i(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        String result = null;
        String regId = null;
        List<String> args = message.getCommandArguments();
        if (args != null && args.size() > 0) {
            regId = args.get(0);
        }
        if ("register".equals(command)) {
            long ret = message.getResultCode();
            if (ret == 0L) {
                result = "onReceiveRegisterResult: Register push success.";
            } else {
                result = "onReceiveRegisterResult: Register push fail.";
            }
        } else {
            result = message.getReason();
        }
        Log.i(TAG, result);
    }
}

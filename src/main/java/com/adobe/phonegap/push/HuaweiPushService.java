/*
 * Receives Huawei HMS push callbacks and passes them to PushPlugin. A new token is stored in
 * PushPlugin.registration_id and then reported through sendRegistrationId. A data message is
 * copied entry by entry into a Bundle of strings and forwarded with sendExtras. The send-status
 * callbacks do nothing.
 */
package com.adobe.phonegap.push;

import android.os.Bundle;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.Map;

public class HuaweiPushService extends HmsMessageService {

    public static final String TAG = HuaweiPushService.class.getSimpleName();

    @Override
    public void onSendError(String msgId, Exception exception) {
    }

    @Override
    public void onNewToken(String registration_id) {
        // The field is set first because sendRegistrationId is called with no argument.
        PushPlugin.registration_id = registration_id;
        PushPlugin.sendRegistrationId();
    }

    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Map<String, String> msg = message.getDataOfMap();
        // A message with no data entries is not forwarded to the plugin at all.
        if (msg.size() > 0) {
            Bundle param = new Bundle();
            for (Map.Entry<String, String> e : msg.entrySet()) {
                param.putString(e.getKey(), e.getValue());
            }
            PushPlugin.sendExtras(param);
        }
    }
}

/*
 * Drives PushPlugin end to end through Page: setUp opens the main screen and calls init, and the
 * tests then feed registration ids and messages into HuaweiPushService and XiaomiMessageReceiver
 * and read what reaches the kept init callback. poll checks that nothing arrived, and result waits
 * for an answer.
 */
package com.adobe.phonegap.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.hms.push.RemoteMessage;
import com.sohu.mail.client.cordova.Page;
import com.sohu.mail.client.cordova.PushMainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {

    private Page page;
    private String init;

    @Before
    public void setUp() throws Exception {
        // registration_id is static and outlives each test, so it is cleared to keep init from
        // sending an id left over from an earlier test.
        PushPlugin.registration_id = null;
        page = Page.open(PushMainActivity.class);
        init = page.exec("PushNotification", "init");
    }

    /**
     * Builds the command message for a register command, with the result code and the registration
     * id as its only argument.
     */
    private static MiPushCommandMessage register(long resultCode, String regId) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand("register");
        message.setResultCode(resultCode);
        message.setCommandArguments(Collections.singletonList(regId));
        return message;
    }

    @Test
    public void registrationIdsReachThePage() throws Exception {
        new HuaweiPushService().onNewToken("hw-token");
        assertEquals("S11 {\"registrationId\":\"hw-token\"}", page.result(init));

        XiaomiMessageReceiver receiver = new XiaomiMessageReceiver();
        // A non-zero result code must send nothing to the page, while 0 sends the id.
        receiver.onCommandResult(page.activity, register(70000001L, "refused"));
        assertNull(page.poll(init));
        receiver.onCommandResult(page.activity, register(0L, "mi-reg"));
        assertEquals("S11 {\"registrationId\":\"mi-reg\"}", page.result(init));

        // an id stored before the page calls init is sent at init
        assertEquals("S11 {\"registrationId\":\"mi-reg\"}", page.result(page.exec("PushNotification", "init")));
    }

    @Test
    public void messagesReachThePage() throws Exception {
        HuaweiPushService huawei = new HuaweiPushService();
        // A message with an empty data map sends nothing; a data entry reaches the page as the
        // same key in a JSON object.
        huawei.onMessageReceived(new RemoteMessage(Collections.emptyMap()));
        assertNull(page.poll(init));
        huawei.onMessageReceived(new RemoteMessage(Collections.singletonMap("mailId", "42")));
        assertEquals("S11 {\"mailId\":\"42\"}", page.result(init));

        MiPushMessage message = new MiPushMessage();
        // The content JSON supplies mailId, the message title replaces the content's own title,
        // and the description arrives under message, so exactly three keys remain.
        message.setContent("{\"mailId\":\"7\",\"title\":\"from content\"}");
        message.setTitle("New mail");
        message.setDescription("Hello");
        new XiaomiMessageReceiver().onNotificationMessageArrived(page.activity, message);
        // substring(4) drops the four-character status prefix "S11 " and keeps the JSON payload.
        JSONObject extras = new JSONObject(page.result(init).substring(4));
        assertEquals(3, extras.length());
        assertEquals("7", extras.get("mailId"));
        assertEquals("New mail", extras.get("title"));
        assertEquals("Hello", extras.get("message"));
    }
}

/*
 * Drives MocaaUnityPlugin, whose entry points take and answer strings, and reads the messages it
 * sends through UnityPlayer. Each message is an array of game object, callback name and text.
 * received takes the messages in order, so each call is followed by reading its callback before
 * the next call is made. The initialize helper passes the settings as one JSON string and expects
 * success with maintenance not open.
 */
package com.welbelor.mocaa;

import static com.welbelor.mocaa.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.unityplugin.MocaaUnityPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MocaaUnityPluginTest {
    private PlatformServer server;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        // The plugin works on UnityPlayer.currentActivity; sentMessages is static, so it is
        // cleared before each test.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() {
        SdkTestSupport.finish();
    }

    /** The next message Unity gets: it must be for that callback; answers its text. */
    private static String received(String callback) {
        await(() -> !UnityPlayer.sentMessages.isEmpty());
        // Removes the message as it reads it, so the next call to received sees the following
        // message.
        String[] message = UnityPlayer.sentMessages.remove(0);
        assertEquals("MocaaGameObject", message[0]);
        assertEquals(callback, message[1]);
        return message[2];
    }

    private static int resultCode(String callback) throws Exception {
        return new JSONObject(received(callback)).getInt("ResultCode");
    }

    private void initialize() throws Exception {
        MocaaUnityPlugin.initialize("{\"CLIENT_ID\":\"mocaa-sample-client\",\"CLIENT_SECRET\":\"mocaa-sample-secret\","
                + "\"SERVICE_CODE\":\"SVC0001\",\"SERVER_MODE\":\"SERVER_ALPHA\",\"STORE_TYPE\":\"playstore\","
                + "\"PUSH_WAKE_UP_DURATION_TIME\":3,\"WELBELOR_SSO_USE\":false}");
        JSONObject init = new JSONObject(received("ReceivedCallBackInitialize"));
        assertEquals(1, init.getInt("ResultCode"));
        assertFalse(init.getBoolean("is_open"));
    }

    @Test
    public void eachListenerKindAnswersUnity() throws Exception {
        // The faq page URL is set empty before initialize, and the showFAQ callback text below is
        // expected to be empty too.
        server.settings.pageUrls.put("faq", "");
        initialize();

        MocaaUnityPlugin.login("GUEST");
        JSONObject login = new JSONObject(received("ReceivedCallBackLogin"));
        assertEquals(MocaaSDK.getUUID(), login.getString("thirdpartyUserId"));
        // Reading game_account_no from the login response ties the account-info and deep-link
        // checks to the guest account just made.
        int accountNo = login.getJSONObject("Response").getInt("game_account_no");

        MocaaUnityPlugin.getAccountInfo(accountNo);
        assertEquals(accountNo, new JSONObject(received("ReceivedCallBackGetAccountInfo")).getJSONObject("Response").getInt("game_account_no"));

        MocaaUnityPlugin.showFAQ();
        assertEquals("", received("ReceivedCallBackShowFAQ"));

        MocaaUnityPlugin.setBillingStore("onestore");
        assertEquals(1, resultCode("ReceivedCallBackSetBillingStore"));

        MocaaUnityPlugin.cancelPartner();
        // With no partner conflict waiting, cancelPartner answers not-available.
        assertEquals(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE, resultCode("ReceivedCallBackCancelPartner"));

        MocaaUnityPlugin.registerDeepLinkHandler();
        Map<String, Object> link = new HashMap<>();
        link.put("deep_link", "wmp://deeplink#inbox");
        link.put("game_account_no", accountNo);
        MocaaSDK.notifyDeepLink(link);
        assertEquals("inbox", new JSONObject(received("ReceivedCallBackDeepLink")).getString("path"));
    }

    @Test
    public void initializeWithoutARequiredSettingAnswersTheError() throws Exception {
        MocaaUnityPlugin.initialize("{\"CLIENT_ID\":\"mocaa-sample-client\"}");

        // With only CLIENT_ID given, initialize must answer a result code other than 1.
        assertFalse(new JSONObject(received("ReceivedCallBackInitialize")).getInt("ResultCode") == 1);
    }
}

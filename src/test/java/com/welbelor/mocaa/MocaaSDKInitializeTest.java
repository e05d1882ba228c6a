/*
 * Checks MocaaSDK initialization through SdkTestSupport.initialize. A known service code succeeds,
 * logs the device to the server and lets later calls past the initialized check. An unknown code
 * gives a network error and an open maintenance reaches the listener with its message. A config
 * missing CLIENT_SECRET fails. setUp builds a plain activity without initializing it, so each test
 * runs its own initialize.
 */
package com.welbelor.mocaa;

import static com.welbelor.mocaa.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.welbelor.mocaa.result.MocaaApiResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MocaaSDKInitializeTest {
    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkTestSupport.finish();
    }

    @Test
    public void initializeSucceedsAndCallsThatNeedItPassTheCheck() {
        SdkTestSupport.InitResult init = SdkTestSupport.initialize(activity, SdkTestSupport.config("SVC0001"));

        assertTrue(init.result.isSuccess());
        assertFalse(init.maintenance);
        assertTrue(MocaaSDK.getSdk().isInitialized());
        // The device log is sent asynchronously; its uuid must be the one the SDK cached.
        await(() -> !server.received("/v2/log/device").isEmpty());
        assertEquals(MocaaDevice.getCachedUUID(), server.received("/v2/log/device").get(0).optString("uuid"));

        List<MocaaApiResult> me = new ArrayList<>();
        // The server holds no game account 1001, so the call itself succeeds with result code 1
        // while the server return code reports the missing account; what matters is that the call
        // got past the initialized check.
        MocaaSDK.getAccountInfo(activity, 1001, me::add);
        await(() -> !me.isEmpty());
        assertEquals(1, me.get(0).getResultCode());
        assertEquals(MocaaError.THERE_IS_NO_DATA_OF_GAMEACCOUNT, me.get(0).getServerReturnCode());
    }

    @Test
    public void startErrorIsReportedAndLeavesTheSdkUninitialized() {
        SdkTestSupport.InitResult init = SdkTestSupport.initialize(activity, SdkTestSupport.config("UNKNOWN"));

        assertEquals(MocaaError.SDK_NETWORK_ERROR, init.result.getResultCode());
        // getSdk may be null after a failed start, so the check accepts either a null SDK or one
        // that is not initialized.
        assertFalse(MocaaSDK.getSdk() != null && MocaaSDK.getSdk().isInitialized());
    }

    @Test
    public void openMaintenanceReachesTheListenerWithItsMessage() {
        server.settings.maintenanceOpen = true;
        server.settings.maintenanceMessage = "Back at 18:00";

        SdkTestSupport.InitResult init = SdkTestSupport.initialize(activity, SdkTestSupport.config("SVC0001"));

        assertTrue(init.maintenance);
        assertEquals("Back at 18:00", init.message);
    }

    @Test
    public void configWithoutARequiredKeyIsReported() {
        Bundle config = SdkTestSupport.config("SVC0001");
        config.remove("CLIENT_SECRET");

        SdkTestSupport.InitResult init = SdkTestSupport.initialize(activity, config);

        assertFalse(init.result.isSuccess());
        assertFalse(MocaaSDK.getSdk() != null && MocaaSDK.getSdk().isInitialized());
    }
}

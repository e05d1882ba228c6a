/*
 * Drives MocaaUnityPlugin through initialize, guest login and the notice popup, waiting after each
 * step until UnityPlayer has recorded the matching callback name. waitFor idles the main looper
 * every 10 ms for up to 30 seconds, and sent scans the recorded messages, whose second element is
 * the callback name. The popup's activities are built by hand: HostActivity from the intent
 * started on the Unity activity, then the in-app browser from HostActivity's request. The
 * browser's result is then fed back to HostActivity.
 */
package sample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.unityplugin.MocaaUnityPlugin;
import com.welbelor.mocaa.ui.HostActivity;
import com.welbelor.mocaa.ui.InAppBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/**
 * Runs the Unity bridge as a game's scripts would: initialize with a config JSON, a guest login,
 * and the notice popup, which the user closes. The UnityPlayer stand-in prints each message that
 * Unity gets. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitySample {
    /**
     * Returns silently on timeout, and the caller's next step then runs anyway.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static boolean sent(String callback) {
        return UnityPlayer.sentMessages.stream().anyMatch(message -> message[1].equals(callback));
    }

    @Test
    public void run() throws InterruptedException {
        PlatformServer.start();
        Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host intent for the notice is later read from this activity's started activities.
        UnityPlayer.currentActivity = unityActivity;

        MocaaUnityPlugin.initialize("{\"CLIENT_ID\":\"mocaa-sample-client\",\"CLIENT_SECRET\":\"mocaa-sample-secret\","
                + "\"SERVICE_CODE\":\"SVC0001\",\"SERVER_MODE\":\"SERVER_ALPHA\",\"STORE_TYPE\":\"playstore\"}");
        waitFor(() -> sent("ReceivedCallBackInitialize"));

        MocaaUnityPlugin.login("GUEST");
        waitFor(() -> sent("ReceivedCallBackLogin"));

        MocaaUnityPlugin.showNoticeWithResult();
        Intent hostIntent = shadowOf(unityActivity).getNextStartedActivity();
        HostActivity host = Robolectric.buildActivity(HostActivity.class, hostIntent).setup().get();
        ShadowActivity.IntentForResult page = shadowOf(host).getNextStartedActivityForResult();
        InAppBrowserActivity notice = Robolectric.buildActivity(InAppBrowserActivity.class, page.intent).setup().get();
        // The user reads the notice and closes it.
        notice.findViewById(com.welbelor.mocaa.R.id.btnCloseWindow).performClick();
        // Hands the browser's result code and intent to HostActivity as the platform would after
        // the browser finishes; the notice callback is awaited after this.
        shadowOf(host).receiveResult(page.intent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        waitFor(() -> sent("ReceivedCallBackShowNotice"));
    }
}

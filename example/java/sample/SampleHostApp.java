/*
 * Starts PlatformServer and builds SampleActivity through its lifecycle. It then drains the main
 * looper every 10 ms until the activity sets done or 30 seconds pass, and prints a note on timeout
 * instead of failing.
 */
package sample;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** Runs the sample host app under Robolectric against the stand-in server. Not part of the tests. */
@RunWith(RobolectricTestRunner.class)
public class SampleHostApp {
    @Test
    public void run() throws InterruptedException {
        PlatformServer.start();
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30_000;
        while (!activity.done && System.currentTimeMillis() < end) {
            // Under Robolectric, callbacks posted to the main looper run only when it is idled, so
            // without this the SDK's answers would never be delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!activity.done) {
            System.out.println("no result within 30 seconds");
        }
    }
}

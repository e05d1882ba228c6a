/*
 * Calls getAccountInfo after removeSdk and without initialize, and expects the listener to answer
 * SDK_NOT_INITIALIZED. The results are read without awaiting, so the answer must arrive
 * synchronously, within the call.
 */
package com.welbelor.mocaa;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MocaaSDKGuardTest {
    @Test
    public void callBeforeInitializeAnswersNotInitialized() {
        MocaaSDK.removeSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<MocaaApiResult> results = new ArrayList<>();

        MocaaSDK.getAccountInfo(activity, 1, results::add);

        assertEquals(1, results.size());
        assertEquals(MocaaError.SDK_NOT_INITIALIZED, results.get(0).getResultCode());
    }
}

package com.welbelor.mocaa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.welbelor.mocaa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserActivityTest {
    @Test
    public void showsItsLayoutAndLoadsTheUrl() {
        // Started as the portal login starts it: top frame only, no auth headers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppBrowserActivity.class)
                .putExtra("kKEY_ACTIVITY_TYPE", 1)
                .putExtra("kKEY_URL", "https://apis.portal-kr.example/OAuth/Authorize?client_id=c")
                .putExtra("kKEY_USE_TOP_FRAME", true);

        InAppBrowserActivity activity = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webContentView);
        assertNotNull(webView);
        assertEquals("https://apis.portal-kr.example/OAuth/Authorize?client_id=c", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTop).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutBottom).getVisibility());
    }
}

/*
 * Starts InAppBrowserActivity from intent extras under Robolectric and inspects its WebView
 * through Robolectric's shadows. One test checks the loaded URL and which bars show, and the other
 * checks that links no app can open leave the activity running.
 */
package com.welbelor.mocaa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

        // setup() takes the activity through create, start and resume, so the layout is set and
        // the URL loaded before the asserts.
        InAppBrowserActivity activity = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webContentView);
        assertNotNull(webView);
        assertEquals("https://apis.portal-kr.example/OAuth/Authorize?client_id=c", shadowOf(webView).getLastLoadedUrl());
        // With kKEY_USE_TOP_FRAME true, the top bar is expected visible and the bottom bar gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTop).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutBottom).getVisibility());
    }

    @Test
    public void bannerLinksThatNoAppOpensLeaveThePageOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppBrowserActivity.class)
                .putExtra("kKEY_ACTIVITY_TYPE", 0)
                .putExtra("kKEY_URL", "https://page.service.example/banner/spring-event")
                .putExtra("kIS_BANNER", true);
        InAppBrowserActivity activity = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
        // From here on, the shadow application throws ActivityNotFoundException for an intent that
        // no activity resolves, as a device would; by default Robolectric accepts any intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView webView = activity.findViewById(R.id.webContentView);

        // A store link on a device with no store app.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example.game");
        // A popup window that asks for a scheme no app handles.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The activity is expected to put the popup's WebView into the transport; getWebView below
        // reads it, and the popup's own client is then tried.
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "unknown-scheme://open");

        // Neither link may close the page, and an exception thrown from either call would already
        // have failed the test.
        assertFalse(activity.isFinishing());
    }
}

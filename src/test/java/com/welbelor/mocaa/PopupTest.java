/*
 * Exercises the SDK's popup pages, coupon page, maintenance check, policy URLs and web view header
 * under Robolectric, each against a freshly reset PlatformServer and a newly initialized activity.
 * A show call starts a HostActivity, which hostController finds among the activity's started
 * intents and builds. The host then starts one InAppBrowserActivity per page for a result, and
 * browsers pops and builds those. close clicks a browser's close button and hands the browser's
 * result back to the host, which is how listeners come to get onClosed or a coupon result.
 * Listener callbacks land in the closed, couponResults and couponClosed lists, which the
 * assertions compare against.
 */
package com.welbelor.mocaa;

import static com.welbelor.mocaa.SdkTestSupport.await;
import static com.welbelor.mocaa.SdkTestSupport.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.ui.HostActivity;
import com.welbelor.mocaa.ui.InAppBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    /**
     * Reset in setUp. Tests change its settings and then initialize again so that the SDK reads
     * the new values.
     */
    private PlatformServer server;
    private Activity activity;
    /**
     * Each onClosed adds one entry, so comparing with List.of("closed") proves the listener was
     * called exactly once, not just at least once.
     */
    private final List<String> closed = new ArrayList<>();
    private final MocaaListener.PopupListener popupListener = () -> closed.add("closed");
    /**
     * Filled by the coupon listener in showCoupon. The tests expect one result and one close per
     * coupon page.
     */
    private final List<MocaaCouponResult> couponResults = new ArrayList<>();
    private final List<String> couponClosed = new ArrayList<>();
    /** The page's "use" link for nonce 42, as the server writes it. */
    private static final String USE_COUPON_42 = "wmp://Coupon#%7B%22return_code%22%3A1%2C%22nonce%22%3A%2242%22%7D";

    @Before
    public void setUp() {
        // Must run before initializedActivity: it resets the server and clears the SDK and its
        // static initialized flag, so initialization starts from scratch.
        server = SdkTestSupport.server();
        activity = SdkTestSupport.initializedActivity();
    }

    @After
    public void tearDown() {
        // Lets requests still under way answer before the SDK is removed, so no answer leaks into
        // the next test.
        SdkTestSupport.finish();
    }

    /** The host activity that a popup call starts, once it has started. */
    private HostActivity host() {
        // Each call pops started intents, so a second call waits for another HostActivity rather
        // than returning this one again.
        return hostController().get();
    }

    private ActivityController<HostActivity> hostController() {
        // One-element array so the lambda passed to await can store the intent it finds.
        Intent[] host = new Intent[1];
        // The SDK may start the host only after an asynchronous step, so await keeps idling the
        // main looper. Each pass pops started intents and discards any that are not for
        // HostActivity. It fails after ten seconds if no host appears.
        await(() -> {
            Intent next;
            while (host[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (HostActivity.class.getName().equals(next.getComponent().getClassName())) {
                    host[0] = next;
                }
            }
            return host[0] != null;
        });
        // setup runs create, start and resume, which is when the host starts its browsers.
        return Robolectric.buildActivity(HostActivity.class, host[0]).setup();
    }

    /** Each browser the host opened, in order, with the request it was opened for. */
    private List<Object[]> browsers(HostActivity host) {
        List<Object[]> browsers = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // Each intent is popped, so calling this again on the same host returns only browsers
        // started since the last call. The recreation test relies on this.
        while ((next = shadowOf(host).getNextStartedActivityForResult()) != null) {
            if (!InAppBrowserActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                continue;
            }
            // Robolectric hands the latest first.
            browsers.add(0, new Object[] {next, Robolectric.buildActivity(InAppBrowserActivity.class, next.intent).setup().get()});
        }
        return browsers;
    }

    private static String loadedUrl(InAppBrowserActivity browser) {
        // The page is loaded into this web view, so its last loaded URL shows which page a browser
        // opened.
        WebView webView = browser.findViewById(R.id.webContentView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The user closes the browser, and the host gets its result. */
    private static void close(HostActivity host, Object[] browser) {
        InAppBrowserActivity page = (InAppBrowserActivity) browser[1];
        // The click sets the browser's result code and intent and finishes it, but Robolectric
        // does not pass that to the caller on its own.
        page.findViewById(R.id.btnCloseWindow).performClick();
        // Passing the intent the host started with lets the host match the result to its request,
        // as the system would.
        shadowOf(host).receiveResult(((ShadowActivity.IntentForResult) browser[0]).intent,
                shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void eachPopupOpensItsPageAndClosingItReachesOnClosed() {
        // Keys are both the page path expected under PlatformServer.PAGES and the assertion
        // message that names the popup that failed. The LinkedHashMap keeps the order fixed.
        Map<String, Consumer<MocaaListener.PopupListener>> popups = new java.util.LinkedHashMap<>();
        popups.put("notice", listener -> MocaaSDK.showNotice(activity, listener));
        popups.put("event", listener -> MocaaSDK.showEvent(activity, listener));
        popups.put("post", listener -> MocaaSDK.showPostBox(activity, listener));
        popups.put("cs", listener -> MocaaSDK.showCS(activity, listener));
        popups.put("faq", listener -> MocaaSDK.showFAQ(activity, listener));
        for (Map.Entry<String, Consumer<MocaaListener.PopupListener>> popup : popups.entrySet()) {
            // Cleared on each pass so the check below sees only this popup's onClosed.
            closed.clear();
            popup.getValue().accept(popupListener);
            HostActivity host = host();
            List<Object[]> browsers = browsers(host);

            assertEquals(1, browsers.size());
            assertEquals(PlatformServer.PAGES + "/" + popup.getKey(), loadedUrl((InAppBrowserActivity) browsers.get(0)[1]));
            close(host, browsers.get(0));
            assertEquals(popup.getKey(), List.of("closed"), closed);
        }
    }

    @Test
    public void eventWithOpenOptionsShowsTheBoxesItAsksFor() {
        // With true and then false, the event page shows the never box and hides the today box, as
        // the two asserts check.
        MocaaSDK.showEventWithOpenOptions(activity, true, false, popupListener);
        InAppBrowserActivity browser = (InAppBrowserActivity) browsers(host()).get(0)[1];

        assertTrue(browser.findViewById(R.id.chkDontOpenNaver).isShown());
        assertEquals(android.view.View.GONE, browser.findViewById(R.id.chkDontOpenToday).getVisibility());
    }

    @Test
    public void emptyUrlClosesWithoutOpening() {
        // An empty URL for the FAQ page. The SDK reads page URLs at initialization, so the next
        // line initializes a new activity to pick it up.
        server.settings.pageUrls.put("faq", "");
        activity = SdkTestSupport.initializedActivity();

        MocaaSDK.showFAQ(activity, popupListener);

        // Asserted without await: with an empty URL, onClosed has already run by the time showFAQ
        // returns.
        assertEquals(List.of("closed"), closed);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void plainPopupListenerBeforeInitializeGetsOnClosed() {
        // Removes the SDK, so showNotice runs as if initialize had never been called. The listener
        // is still told the popup closed.
        SdkTestSupport.finish();

        MocaaSDK.showNotice(activity, popupListener);

        assertEquals(List.of("closed"), closed);
    }

    private List<String> bannersShown() {
        MocaaSDK.showBanner(activity, popupListener);
        // Waits for either outcome: a started activity when a banner is due, or onClosed with
        // nothing started when every banner is suppressed.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null || !closed.isEmpty());
        List<String> urls = new ArrayList<>();
        // peek leaves the intent queued, so host() can still pop it.
        if (shadowOf(activity).peekNextStartedActivity() != null) {
            HostActivity host = host();
            for (Object[] browser : browsers(host)) {
                urls.add(loadedUrl((InAppBrowserActivity) browser[1]));
            }
        }
        return urls;
    }

    @Test
    public void bannerTickedNeverIsNotShownAgainAndOneTickedTodayIsShownTheNextDay() throws Exception {
        MocaaSDK.showBanner(activity, popupListener);
        HostActivity host = host();
        List<Object[]> browsers = browsers(host);
        // Sorted by priority: the first has the "never" box, the second only "today".
        assertEquals(PlatformServer.PAGES + "/banner/spring-event", loadedUrl((InAppBrowserActivity) browsers.get(0)[1]));
        ((CheckBox) ((InAppBrowserActivity) browsers.get(0)[1]).findViewById(R.id.chkDontOpenNaver)).setChecked(true);
        ((CheckBox) ((InAppBrowserActivity) browsers.get(1)[1]).findViewById(R.id.chkDontOpenToday)).setChecked(true);
        // Two browsers are closed, but closed holds one entry afterwards, so the listener hears
        // one onClosed for the whole banner set.
        close(host, browsers.get(0));
        close(host, browsers.get(1));
        assertEquals(List.of("closed"), closed);

        closed.clear();
        // Both banners are now suppressed, so nothing opens. Through bannersShown, the listener
        // still gets its single onClosed.
        assertTrue(bannersShown().isEmpty());
        assertEquals(List.of("closed"), closed);

        // A day later, "today" has run out.
        String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - 86_400_000L));
        // Overwrites the today mark for new-season, keyed by its page URL, with yesterday's date,
        // as if the box had been ticked a day earlier. Mode 0 is MODE_PRIVATE.
        activity.getSharedPreferences("WZDoNotOpenToday", 0).edit()
                .putString(PlatformServer.PAGES + "/banner/new-season", yesterday).commit();
        closed.clear();
        // Only new-season comes back. spring-event stays hidden because its never box was ticked.
        assertEquals(List.of(PlatformServer.PAGES + "/banner/new-season"), bannersShown());
    }

    private void showCoupon() {
        // Nonce 42 is put into the page URL as nonce=42, and the test expects it back in the
        // result's response.
        MocaaSDK.showCoupon(activity, 42, new MocaaListener.CouponListener() {
            public void onResult(MocaaCouponResult result) {
                couponResults.add(result);
            }

            public void onClosed() {
                couponClosed.add("closed");
            }
        });
    }

    @Test
    public void couponResultReachesItsListener() {
        showCoupon();
        HostActivity host = host();
        Object[] browser = browsers(host).get(0);
        InAppBrowserActivity page = (InAppBrowserActivity) browser[1];
        assertEquals(PlatformServer.PAGES + "/coupon?nonce=42", loadedUrl(page));

        WebView webView = page.findViewById(R.id.webContentView);
        // The page navigating to this link is how it reports that the coupon was used. Calling the
        // client directly plays that navigation.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, USE_COUPON_42);
        // The result is only checked after close: onResult and onClosed both arrive through the
        // host's activity result.
        close(host, browser);

        assertEquals(1, couponResults.size());
        assertEquals("42", couponResults.get(0).getResponse().optString("nonce"));
        assertEquals(List.of("closed"), couponClosed);
    }

    @Test
    public void couponHostRecreatedWhileItsPageIsOpenOpensNoOtherAndStillReports() {
        showCoupon();
        // The controller is kept so the host can be recreated later.
        ActivityController<HostActivity> controller = hostController();
        Object[] browser = browsers(controller.get()).get(0);
        WebView webView = ((InAppBrowserActivity) browser[1]).findViewById(R.id.webContentView);
        // A link with a malformed escape is loaded as it is.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PlatformServer.PAGES + "/coupon?q=100%");
        assertEquals(PlatformServer.PAGES + "/coupon?q=100%", shadowOf(webView).getLastLoadedUrl());

        // The screen turns while the coupon page is open.
        HostActivity host = controller.recreate().get();
        // Intents seen before were already popped, so any browser here would be a second coupon
        // page started by the new host.
        assertTrue(browsers(host).isEmpty());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, USE_COUPON_42);
        // The old browser's result goes to the new host, and the listener still gets exactly one
        // result and one close.
        close(host, browser);

        assertEquals(1, couponResults.size());
        assertEquals(List.of("closed"), couponClosed);
    }

    @Test
    public void checkMaintenanceReportsWhatTheServerHolds() {
        server.settings.maintenanceOpen = true;
        server.settings.maintenanceMessage = "Patch in progress";

        // api blocks by idling the main looper until the listener answers, or fails after ten
        // seconds.
        MocaaApiResult result = SdkTestSupport.api(listener -> MocaaSDK.checkMaintenance(activity, listener));

        assertTrue(result.getResponse().optBoolean("is_open"));
        assertEquals("Patch in progress", result.getResponse().optString("message"));
    }

    @Test
    public void policyUrlsFollowTheLanguageWithTheServersFallback() throws Exception {
        assertEquals(PlatformServer.PAGES + "/policy/service/en", MocaaSDK.getPolicyUrl("en").getString("servicePolicy"));
        // No Korean is requested here. For "ja" the server answers with the ko privacy page, which
        // is the fallback the test expects.
        assertEquals(PlatformServer.PAGES + "/policy/privacy/ko", MocaaSDK.getPolicyUrl("ja").getString("privacyPolicy"));
    }

    @Test
    public void webViewHeaderCarriesTheLoggedInAccount() throws Exception {
        // listen returns at once, so the next line waits for the login result.
        SdkTestSupport.LoginOutcome login = listen(listener -> MocaaSDK.login(activity, LoginProviderType.GUEST, listener));
        await(() -> login.result != null);
        int accountNo = login.result.getResponse().optInt("game_account_no");

        Map<String, String> header = MocaaSDK.getWebViewHeader();

        // The account number is sent encrypted and URL-encoded. URL-decoding and then
        // CryptoUtils.decrypt must give back the number the login reported.
        assertEquals(String.valueOf(accountNo), CryptoUtils.decrypt(URLDecoder.decode(header.get("X-WELBELOR-GameAccountNo"), "UTF-8")));
        assertEquals(server.account(accountNo).pinId, header.get("X-WELBELOR-PinId"));
        // Matches the SERVICE_CODE given to config in initializedActivity.
        assertEquals("SVC0001", header.get("X-WELBELOR-ServiceCode"));
    }

    @Test
    public void ssoPopupForAWelbelorLoginSendsTheMemberCookie() throws Exception {
        // Initializes again on the same activity with SSO switched on, which is needed before a
        // WELBELOR login leaves a member cookie for the header.
        android.os.Bundle config = SdkTestSupport.config("SVC0001");
        config.putBoolean("WELBELOR_SSO_USE", true);
        SdkTestSupport.initialize(activity, config);
        SdkTestSupport.LoginOutcome login = listen(listener -> MocaaSDK.login(activity, LoginProviderType.WELBELOR, listener));
        // Plays the user on the portal's sign-in page, then passes the browser's result to
        // MocaaSDK.onActivityResult.
        SdkTestSupport.signInOnPortalPage(activity, "minji");
        await(() -> login.result != null);

        MocaaSDK.showCS(activity, popupListener);
        HostActivity host = host();

        // The browser clears cookies as it opens; the header that it then asks for is read before.
        assertTrue(MocaaSDK.getWebViewHeader().get("Cookie").startsWith("WMSSO="));
        assertEquals(PlatformServer.PAGES + "/cs", loadedUrl((InAppBrowserActivity) browsers(host).get(0)[1]));
    }
}

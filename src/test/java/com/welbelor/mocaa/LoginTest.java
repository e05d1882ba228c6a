/*
 * Drives each login provider through MocaaSDK.login under Robolectric and checks the game account
 * that PlatformServer holds for the login. Each test starts the login and then plays the
 * provider's side: a portal sign-in page, a Custom Tabs redirect, an in-app browser redirect, or
 * an onActivityResult call with the provider's request code and extras. assertLoggedIn joins the
 * outcome's user id to the server account stored under "partnerCode:userId" and checks that the
 * SDK records the provider as the last one used. Other tests cover cancels, a refused redirect,
 * account info, logout followed by persistLogin, and a failing second auto login.
 */
package com.welbelor.mocaa;

import static com.welbelor.mocaa.SdkTestSupport.await;
import static com.welbelor.mocaa.SdkTestSupport.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.nhn.android.naverlogin.OAuthLogin;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.ui.InAppBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        activity = SdkTestSupport.initializedActivity();
        // Logs Facebook out so that no earlier Facebook login carries into this test.
        LoginManager.getInstance().logOut();
    }

    @After
    public void tearDown() {
        SdkTestSupport.finish();
    }

    /**
     * listen gathers the listener's result and user id into a LoginOutcome; the login runs
     * asynchronously, so callers await outcome.result before reading it.
     */
    private SdkTestSupport.LoginOutcome login(LoginProviderType type) {
        return listen(listener -> MocaaSDK.login(activity, type, listener));
    }

    /** The account the server holds for a partner login. */
    private int accountOf(String partnerCode, String partnerUserId) {
        // The server keys accounts by provider code name and partner user id joined with a colon,
        // for example "PTN002:100042".
        PlatformServer.Account account = server.accounts.get(partnerCode + ":" + partnerUserId);
        // Fails with the missing key in the message rather than with a null pointer on the next
        // line.
        assertNotNull("no account for " + partnerCode + ":" + partnerUserId, account);
        return account.gameAccountNo;
    }

    /**
     * Awaits the result, then requires a result code of 1 and a server return code of 1, with the
     * description shown when they differ. It also requires the response's game_account_no to match
     * the server account for this provider and the reported user id, and getLastLoginProvider to
     * return this provider.
     */
    private void assertLoggedIn(SdkTestSupport.LoginOutcome outcome, LoginProviderType type) {
        await(() -> outcome.result != null);
        assertEquals(outcome.result.toResultDescription(), 1, outcome.result.getResultCode());
        assertEquals(1, outcome.result.getServerReturnCode());
        assertEquals(accountOf(type.getLoginTypeCodeName(), outcome.userId), outcome.result.getResponse().optInt("game_account_no"));
        assertEquals(type, MocaaSDK.getLastLoginProvider());
    }

    private void addGoogleAccount(String email) {
        // Adds an account of type com.google to the shadow AccountManager, where the Google and
        // Play Games sign-ins find it.
        shadowOf(AccountManager.get(activity)).addAccount(new Account(email, "com.google"));
    }

    @Test
    public void guestLogin() {
        SdkTestSupport.LoginOutcome outcome = login(LoginProviderType.GUEST);

        assertLoggedIn(outcome, LoginProviderType.GUEST);
        // A guest's partner user id is the device UUID that the SDK cached.
        assertEquals(MocaaDevice.getCachedUUID(), outcome.userId);
    }

    @Test
    public void welbelorLoginOnThePortalPage() throws Exception {
        SdkTestSupport.LoginOutcome outcome = login(LoginProviderType.WELBELOR);
        SdkTestSupport.signInOnPortalPage(activity, "minji");

        assertLoggedIn(outcome, LoginProviderType.WELBELOR);
    }

    @Test
    public void welbelorLoginThroughCustomTabsSignsInWithTheRelayedCode() throws Exception {
        Bundle config = SdkTestSupport.config("SVC0001");
        // With WELBELOR_THIRDPARTY on, the Welbelor login opens CustomTabsActivity. The activity
        // is rebuilt and initialized with this config instead of the one setUp used.
        config.putBoolean("WELBELOR_THIRDPARTY", true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.initialize(activity, config);
        SdkTestSupport.LoginOutcome outcome = login(LoginProviderType.WELBELOR);
        ActivityController<CustomTabsActivity> tabs = Robolectric.buildActivity(CustomTabsActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        // The page the tabs activity starts carries the portal's authorize URL; pausing and
        // stopping the activity plays the browser covering it.
        Intent page = shadowOf(tabs.get()).getNextStartedActivity();
        tabs.pause().stop();
        // The browser hands the portal's redirect to the app, which the manifest routes to a second instance.
        String redirect = SdkTestSupport.signIn(page.getDataString(), "/OAuth/Authorize", "jaewon_tabs");
        // relay is the second instance. The intent it starts is delivered to the first instance
        // through newIntent, and that call gives the tabs activity its result.
        ActivityController<CustomTabsActivity> relay = Robolectric.buildActivity(CustomTabsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup();
        tabs.restart().newIntent(shadowOf(relay.get()).getNextStartedActivity()).resume();
        // The host passes the tabs activity's result code and intent to the SDK under request code
        // 8797, the same code the in-app browser test uses.
        MocaaSDK.onActivityResult(activity, 8797, shadowOf(tabs.get()).getResultCode(), shadowOf(tabs.get()).getResultIntent());
        tabs.pause().stop().destroy();

        assertLoggedIn(outcome, LoginProviderType.WELBELOR);
    }

    @Test
    public void welbelorCodeFromASignInThatTheAppDidNotStartIsRefused() throws Exception {
        SdkTestSupport.LoginOutcome outcome = login(LoginProviderType.WELBELOR);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, started).setup().get();
        // Another page's sign-in, with a state of its own, redirects to the app.
        String page = started.getStringExtra("kKEY_URL").replaceFirst("state=[^&]*", "state=other");
        String redirect = SdkTestSupport.signIn(page, "/OAuth/Authorize", "mallory");
        android.webkit.WebView webView = browser.findViewById(R.id.webContentView);
        // The redirect is handed to the browser's WebViewClient as a page load, which is where the
        // browser sees the portal's redirect.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        MocaaSDK.onActivityResult(activity, 8797, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

        await(() -> outcome.result != null);
        // A redirect with a foreign state ends as an auth cancel rather than as a login.
        assertEquals(MocaaError.SDK_3RDPARTY_AUTH_CANCEL, outcome.result.getResultCode());
    }

    @Test
    public void welbelorLoginWhoseRefreshTokenWasRevokedSignsInOnThePortalPageAgain() throws Exception {
        SdkTestSupport.LoginOutcome first = login(LoginProviderType.WELBELOR);
        SdkTestSupport.signInOnPortalPage(activity, "minji");
        await(() -> first.result != null);
        // The portal's token has run out, and the portal no longer knows its refresh token.
        activity.getSharedPreferences("co.kr.welbelor.tokenstore", 0).edit().putLong("EXPIRE_AT", 0).commit();
        server.reset();

        SdkTestSupport.LoginOutcome again = login(LoginProviderType.WELBELOR);
        // The wait ends when the SDK either answers or starts the portal page for result;
        // signInOnPortalPage then completes the fresh sign-in.
        await(() -> again.result != null || shadowOf(activity).peekNextStartedActivityForResult() != null);
        SdkTestSupport.signInOnPortalPage(activity, "minji");

        assertLoggedIn(again, LoginProviderType.WELBELOR);
    }

    @Test
    public void welbelorGlobalLoginOnThePortalPage() throws Exception {
        SdkTestSupport.LoginOutcome outcome = login(LoginProviderType.WELBELOR_GLOBAL);
        SdkTestSupport.signInOnPortalPage(activity, "alex");

        assertLoggedIn(outcome, LoginProviderType.WELBELOR_GLOBAL);
    }

    @Test
    public void naverLogin() throws Exception {
        SdkTestSupport.LoginOutcome outcome = login(LoginProviderType.NAVER);
        // The Naver login is checked by the action of the activity it starts. The tokens from the
        // signed-in redirect are then passed to OAuthLogin as its login screen result.
        assertEquals(OAuthLogin.ACTION_LOGIN, shadowOf(activity).getNextStartedActivity().getAction());
        String redirect = SdkTestSupport.signIn("https://nid.naver.com/oauth2.0/authorize", "/oauth2.0/authorize", "jisoo");
        android.net.Uri result = android.net.Uri.parse(redirect);
        OAuthLogin.getInstance().onLoginScreenResult(activity, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", result.getQueryParameter("access_token"))
                .putExtra("refresh_token", result.getQueryParameter("refresh_token")));

        assertLoggedIn(outcome, LoginProviderType.NAVER);
    }

    @Test
    public void googleLogin() {
        addGoogleAccount("sora@gmail.example");
        SdkTestSupport.LoginOutcome outcome = login(LoginProviderType.GOOGLE);
        // The account picker starts asynchronously, so the test waits for it before checking its
        // request code, 2920, and answering with the chosen account name.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(2920, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        MocaaSDK.onActivityResult(activity, 2920, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "sora@gmail.example"));

        assertLoggedIn(outcome, LoginProviderType.GOOGLE);
    }

    @Test
    public void facebookLogin() {
        SdkTestSupport.LoginOutcome outcome = login(LoginProviderType.FACEBOOK);
        // The Facebook screen is answered with its user id, name and email as intent extras under
        // LoginManager's request code.
        assertEquals(LoginManager.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        MocaaSDK.onActivityResult(activity, LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra("user_id", "100042").putExtra("name", "Hana").putExtra("email", "hana@fb.example"));

        assertLoggedIn(outcome, LoginProviderType.FACEBOOK);
    }

    @Test
    public void playGamesLogin() {
        addGoogleAccount("player@gmail.example");
        // Play Games needs only the device's Google account and no activity result; the server
        // must record exactly one Play Games sign-in.
        SdkTestSupport.LoginOutcome outcome = login(LoginProviderType.GOOGLE_PLAY_GAME_SERVICES);

        assertLoggedIn(outcome, LoginProviderType.GOOGLE_PLAY_GAME_SERVICES);
        assertEquals(1, server.playGamesSignedIn.size());
    }

    @Test
    public void signInThatTheUserCancelsReportsTheCancelCode() {
        SdkTestSupport.LoginOutcome outcome = login(LoginProviderType.FACEBOOK);
        // A cancelled result with a null intent must reach the listener as the auth-cancel code.
        MocaaSDK.onActivityResult(activity, LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);

        await(() -> outcome.result != null);
        assertEquals(MocaaError.SDK_3RDPARTY_AUTH_CANCEL, outcome.result.getResultCode());
    }

    @Test
    public void accountInfoAnswersTheAccountThatTheServerHolds() {
        SdkTestSupport.LoginOutcome outcome = login(LoginProviderType.GUEST);
        await(() -> outcome.result != null);
        int accountNo = outcome.result.getResponse().optInt("game_account_no");

        MocaaApiResult me = SdkTestSupport.api(listener -> MocaaSDK.getAccountInfo(activity, accountNo, listener));

        assertEquals(1, me.getServerReturnCode());
        assertEquals(accountNo, me.getResponse().optInt("game_account_no"));
        // The response's pin_id must match the one the server holds for the account.
        assertEquals(server.account(accountNo).pinId, me.getResponse().optString("pin_id"));
    }

    @Test
    public void persistLoginAfterLogoutHasNothingToLogIn() {
        SdkTestSupport.LoginOutcome outcome = login(LoginProviderType.GUEST);
        await(() -> outcome.result != null);
        int accountNo = outcome.result.getResponse().optInt("game_account_no");
        // Logging out makes the following persistLogin answer that no auto login is available.
        assertEquals(1, SdkTestSupport.api(listener -> MocaaSDK.logout(activity, accountNo, listener)).getServerReturnCode());

        SdkTestSupport.LoginOutcome again = listen(listener -> MocaaSDK.persistLogin(activity, listener));

        await(() -> again.result != null);
        assertEquals(MocaaError.SDK_3RDPARTY_AUTH_NO_AUTOLOGIN, again.result.getResultCode());
    }

    @Test
    public void persistLoginLogsInAgainWithTheLastProvider() {
        SdkTestSupport.LoginOutcome first = login(LoginProviderType.GUEST);
        await(() -> first.result != null);

        SdkTestSupport.LoginOutcome again = listen(listener -> MocaaSDK.persistLogin(activity, listener));

        assertLoggedIn(again, LoginProviderType.GUEST);
        // Auto login with the last provider must reach the same game account as the first login.
        assertEquals(first.result.getResponse().optInt("game_account_no"), again.result.getResponse().optInt("game_account_no"));
    }

    @Test
    public void secondAutoLoginThatFailsStillCallsItsListener() {
        // Turns on the server's multiLogin setting and initializes the SDK again after the change.
        server.settings.multiLogin = true;
        activity = SdkTestSupport.initializedActivity();
        SdkTestSupport.LoginOutcome first = login(LoginProviderType.GUEST);
        await(() -> first.result != null);
        SdkTestSupport.LoginOutcome auto = listen(listener -> MocaaSDK.persistLogin(activity, listener));
        await(() -> auto.result != null);
        assertEquals(1, auto.result.getResultCode());

        // With the service code changed, the server refuses the next auto login, and its listener
        // must still be called, with the need-login-popup code.
        server.settings.serviceCode = "CLOSED";
        SdkTestSupport.LoginOutcome failing = listen(listener -> MocaaSDK.persistLogin(activity, listener));

        await(() -> failing.result != null);
        assertEquals(MocaaError.SDK_3RDPARTY_AUTH_NEED_LOGIN_POPUP, failing.result.getResultCode());
    }
}

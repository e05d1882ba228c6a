/*
 * Acts as the central state holder and dispatcher of the SDK. initialize builds the client config
 * and the token, push and billing managers, then loads notice data whose response fills the
 * provider config bundle, the service URLs and the maintenance flag; only after that does device
 * registration finish and the initialize listener get called. Most other package methods pass an
 * Activity and a listener on to a request factory or to one of those managers, so they depend on
 * initialize having run and release not yet having run. Login state lives in three slots:
 * primaryAuth, an optional partnerAuth for multi-auth flows, and pendingAuth, which receives one
 * activity result and is then cleared. Popups launch HostActivity with view-type and URL extras
 * and hand their listeners over through HostActivity static setters, while lifecycle callbacks
 * start and stop a background task that sends a session ping once the last one is at least 15
 * seconds old.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.welbelor.mocaa.client.GetPlayGameServiceType;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaBannerInfo;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.mocaa.ui.HostActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MocaaSdkCore {
    private final static String CLASS_TAG = MocaaSdkCore.class.getName();
    /**
     * PGS_TAG labels Play Games messages and API_TAG labels session monitor messages; both are
     * taken from Logger module names.
     */
    private final static String PGS_TAG = Logger.ApiModule.MocaaPGS.toString();
    private final static String API_TAG = Logger.ApiModule.MocaaAPI.toString();
    /**
     * Static, so it is shared by every instance. It is set only when device registration
     * completes, to whether the notice load succeeded, and release never resets it.
     */
    private static boolean initialized = false;
    private ClientConfig config;
    /**
     * Activity captured by initialize. loginAuto and addPartner use it for the stored multi-login
     * list instead of the Activity they are given, and deliverDeepLink uses it to post to the UI
     * thread.
     */
    private Activity activity = null;
    /**
     * Set true by onStart and false by onStop and release.
     */
    private boolean inForeground = false;
    /**
     * Set through setPendingLink and reset to an empty string by clearLogin.
     */
    private String pendingLink = "";
    /**
     * Fallback account number for deep links whose params carry no game_account_no. clearLogin
     * resets it to 0.
     */
    private int gameAccountNo = 0;
    /**
     * The signed-in auth. It is replaced by every loginWithProvider or loginWithoutLogout call and
     * released by clearLogin and release.
     */
    private AuthBase primaryAuth;
    /**
     * Second auth for the multi-auth flows (change, add, cancel, overwrite, load partner). While
     * it is set, it alone receives activity results.
     */
    private AuthBase partnerAuth;
    /**
     * Gets the next activity result in multi-auth mode when there is no partner, and is dropped
     * right after that.
     */
    private AuthBase pendingAuth;
    private AccessTokenManager authManager;
    private LocalPushManager pushManager;
    private BillingStoreManager billingManager;
    private MocaaGooglePlayGameConnection playGameConnection;
    private SessionMonitorTask sessionMonitor;
    /**
     * Most recent failed result during a tryLoginAt chain. It is reported when every provider
     * fails and the config records no earlier login.
     */
    private MocaaApiResult lastError;
    private ServiceUrls urls = new ServiceUrls();
    /**
     * The deep-link callback and the params waiting for it. Params are kept until a listener
     * exists and are cleared once delivered, so each stored link reaches the listener at most
     * once.
     */
    private MocaaListener.DeepLinkListener deepLinkListener = null;
    private Map<String, Object> deepLinkParams = null;
    /**
     * Set by the first successful provider in tryLoginAt. It stops the end-of-list branch from
     * sending a second, failing result.
     */
    private boolean loginSucceeded = false;

    /**
     * URLs read from the notice response. They are empty strings until loadNoticeInfo fills them,
     * and an empty URL makes openPopupUrl close at once. The two policy objects map a language
     * code to a URL.
     */
    private static class ServiceUrls {
        String noticeUrl = "";
        String eventUrl = "";
        String csUrl = "";
        String faqUrl = "";
        String couponUrl = "";
        String postUrl = "";
        JSONObject servicePolicyUrl = new JSONObject();
        JSONObject privacyPolicyUrl = new JSONObject();
        /**
         * Fallback key used by getPolicies when the caller's language code finds no policy URL.
         */
        String languageCode = "";
    }

    /**
     * Background loop that keeps a session ping going while the activity is in the foreground. It
     * is started and cancelled by startSessionMonitoring and stopSessionMonitoring.
     */
    private static class SessionMonitorTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Wakes every 5 seconds. It skips when the config's last sent session time is under 15000
         * ms old and otherwise sends a session monitor request. Example: last sent at 100000 ms;
         * at 112000 the diff is 12000, so it skips; at 117000 the diff is 17000, so it sends.
         */
        protected Integer runMonitoring(Void... params) {
            Logger.logDebug(API_TAG, "Start Session Monitoring");
            while (true) {
                Logger.logDebug(API_TAG, "Session Monitoring Running....");
                try {
                    // cancel(true) interrupts this sleep. The InterruptedException is swallowed by
                    // the empty catch, the loop sleeps once more, and the isCancelled check after
                    // that sleep ends the task.
                    Thread.sleep(5000);
                    if (isCancelled()) {
                        Logger.logDebug(API_TAG, "Stop Session Monitoring");
                        return 0;
                    }

                    // The static nested class holds no outer reference, so the SDK is fetched
                    // through MocaaSDK. A missing SDK or a null config, as after release, ends the
                    // loop.
                    MocaaSdkCore sdk = MocaaSDK.getSdk();
                    if (null == sdk) break;
                    if (null == sdk.getConfig()) break;

                    long last = sdk.getConfig().getLastSentSessionTime();
                    long diff = System.currentTimeMillis() - last;
                    if (diff < 15000) {
                        Logger.logDebug(API_TAG, "Skip...");
                        continue;
                    }

                    // The response is only logged; nothing is read from it.
                    MocaaListener.ApiListener dummyListener = new MocaaListener.ApiListener() {
                        @Override
                        public void onResult(MocaaApiResult result) {
                            Logger.logDebug(API_TAG, "Sent Monitoring Request");
                        }
                    };

                    LogRequestFactory.makeSessionMonitorRequest(dummyListener).request();
                } catch (Exception e) {
                }
            }

            // Reached only through the two breaks above, never through cancellation, which returns
            // from inside the loop.
            return 0;
        }

        /**
         * Hands off to AsyncTask's default onPostExecute; the result value is not used.
         */
        protected void handleResult(Integer result) {
            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on the thread pool executor chosen in startSessionMonitoring.
            return runMonitoring(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

    }

    /**
     * Copies each section of the notice response into the config bundle in a fixed order: Play
     * Games, push, global Welbelor, Naver, KR Welbelor, ONE store, then log settings. The first
     * JSONException stops the rest and is returned, and sections stored before it stay in the
     * bundle; null means everything was applied.
     */
    private JSONException applyConfig(JSONObject data) {
        JSONException retException = null;
        try {
            applyGooglePlayConfig(data);
            applyPushConfig(data);
            applyWelbelorGlobalAuth(data);
            applyNaverAuth(data);
            applyWelbelorKrAuth(data);
            applyOneStoreConfig(data);
            applyLogConfig(data);
        } catch (JSONException je) {
            return je;
        }

        return retException;
    }

    /**
     * A null or empty URL calls onClosed at once and opens nothing. Otherwise the listener is
     * stored statically on HostActivity, and view type 1 travels as an extra together with the URL
     * and the frame, checkbox and scroll flags.
     */
    private void openPopupUrl(final Activity activity, final MocaaListener.PopupListener listener, final String url, boolean useTopFrame, boolean useBottomFrame, boolean useDnAgain, boolean useDnToday, boolean useScTop) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) listener.onClosed();
            return;
        }

        // Stored before startActivity, so it is already in place when HostActivity launches.
        HostActivity.setPopupListener(listener);
        Intent intent = new Intent(activity, HostActivity.class);
        intent.putExtra("kKEY_VIEWTYPE", 1);
        intent.putExtra("kKEY_URL", url);
        intent.putExtra("kKEY_USE_TOP_FRAME", useTopFrame);
        intent.putExtra("kKEY_USE_BOTTOM_FRAME", useBottomFrame);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", useDnAgain);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", useDnToday);
        intent.putExtra("kKEY_USE_USE_SCROLL_TOP", useScTop);
        activity.startActivity(intent);
    }

    /**
     * Opens HostActivity as view type 2. Each banner travels as its own Bundle extra keyed by its
     * name, and the name array lets the receiver read them back in list order. Two banners with
     * the same name share one key, so the later one replaces the earlier.
     */
    private void openBannerPopup(final Activity activity, final List<MocaaBannerInfo> list, final MocaaListener.PopupListener listener) {
        HostActivity.setPopupListener(listener);
        Intent intent = new Intent(activity, HostActivity.class);
        intent.putExtra("kKEY_VIEWTYPE", 2);
        List<String> bannerNameList = new ArrayList<String>();
        for (MocaaBannerInfo bn : list) {
            Bundle b = bn.toBundle();
            bannerNameList.add(bn.getBannerName());
            intent.putExtra(bn.getBannerName(), b);
        }

        intent.putExtra("kKEY_BANNERNAMES", bannerNameList.toArray(new String[bannerNameList.size()]));
        activity.startActivity(intent);
    }

    /**
     * Tries providers one at a time, starting at startIndex. A failure records lastError and
     * recurses with the next index. The first success is reported, then the method recurses with
     * list.size(), so the end branch runs with loginSucceeded true and stays silent. Example with
     * three providers where index 0 fails and index 1 succeeds: one success is reported and index
     * 2 is never tried.
     */
    private void tryLoginAt(final Activity activity, final Vector<AuthBase> list, final int startIndex, final MocaaListener.LoginApiListener listener) {
        // Past the end with no success: an earlier login gives NEED_LOGIN_POPUP, otherwise the
        // last recorded error is reported, or NO_AUTOLOGIN if there is none.
        if (startIndex > list.size() - 1) {
            if (!loginSucceeded) {
                if (getConfig().getWasLogin()) {
                    listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NEED_LOGIN_POPUP), null, null);
                } else if (lastError != null) {
                    listener.onResult(lastError, null, null);
                } else {
                    listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NO_AUTOLOGIN), null, null);
                }
            }
            return;
        }

        MocaaListener.LoginApiListener wrapperListener = new MocaaListener.LoginApiListener() {
            // Per-attempt copy of the index; each recursion builds a new wrapper, so this counter
            // is used only once.
            int index = startIndex;

            @Override
            public void onResult(MocaaApiResult result, String userId, String lastAuthName) {
                // Any result code other than 1 counts as a failure and moves on to the next
                // provider.
                if (result.getResultCode() != 1) {
                    lastError = result;
                    tryLoginAt(activity, list, ++index, listener);
                } else {
                    loginSucceeded = true;
                    listener.onResult(result, userId, lastAuthName);
                    tryLoginAt(activity, list, list.size(), listener);
                }
            }
        };

        // loginWithProvider releases the current primary and partner auths before creating the
        // next one, so each attempt starts from a fresh primary auth.
        LoginProviderType type = list.get(startIndex).getAuthType();
        loginWithProvider(activity, type, wrapperListener);
    }

    /**
     * Web SSO applies only to the WELBELOR provider. The Set-Cookie header from the SSO response is
     * copied into the WebView cookie store for the SSO URL before the popup opens, so the page
     * loads already signed in. Every failure path calls onClosed.
     */
    private void openWelbelorSsoPopup(final Activity activity, final MocaaListener.PopupListener listener, final String url, final boolean useTopFrame, final boolean useBottomFrame, final boolean useDnAgain, final boolean useDnToday, final boolean useScTop) {
        if (null == primaryAuth || null == config) {
            Logger.logError(CLASS_TAG, "invalid auth or not allocated config.");
            if (listener != null) listener.onClosed();
            return;
        }

        if (primaryAuth.getAuthType() != LoginProviderType.WELBELOR) {
            Logger.logError(CLASS_TAG, "Login provider type is not PORTAL.");
            if (listener != null) listener.onClosed();
            return;
        }

        final String ssoUrl = getWelbelorSSOUrl();
        // The primary auth's token is put into the Authorization header as is, with no prefix
        // added.
        String token = primaryAuth.getToken(activity);

        Logger.logDebug(CLASS_TAG, "reqeust PORTAL SSO");
        // Form-style request body, sent with body crypto turned off for this call.
        final String params = "providerCode=PRC001";

        try {
            HttpURLConnection conn = ConnectionFactory.createConnectionNonAuthApi(ssoUrl);
            conn.setRequestProperty("Authorization", token);
            HttpRequestSender sender = new HttpRequestSender();
            sender.setIgnoreBodyCrypto(true);
            sender.request(conn, params, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int responseCode, String responseBody, Exception e) {
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        // Read from the same connection once the response arrives. The header
                        // value goes to CookieManager unchanged, keyed by the SSO URL and not by
                        // the popup URL.
                        String cookieValue = conn.getHeaderField("Set-Cookie");
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setCookie(ssoUrl, cookieValue);
                        openPopupUrl(activity, listener, url, useTopFrame, useBottomFrame, useDnAgain, useDnToday, useScTop);
                    } else {
                        Logger.logError(CLASS_TAG, "failed to request PORTAL SSO.");
                        if (listener != null) listener.onClosed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.onClosed();
        }
    }

    /**
     * Stores client id, secret and callback URL under the WELBELOR provider name. getString throws
     * if any of the three is missing, which aborts applyConfig. The global section uses the same
     * inner keys, so only the outer provider key tells the two apart.
     */
    private void applyWelbelorKrAuth(JSONObject data) throws JSONException {
        JSONObject welbelorKrAuth = data.optJSONObject("welbelor_kr_auth");
        if (welbelorKrAuth != null) {
            String clientId = welbelorKrAuth.getString("client_id");
            String clientSecret = welbelorKrAuth.getString("client_secret");
            String clientCallbackUrl = welbelorKrAuth.getString("client_callback_url");

            Bundle b = new Bundle();
            b.putString("WELBELOR_CLIENT_ID", clientId);
            b.putString("WELBELOR_CLIENT_SECRET", clientSecret);
            b.putString("WELBELOR_CLIENT_CALLBACK_URL", clientCallbackUrl);

            getConfig().getConfigBundle().putBundle(LoginProviderType.WELBELOR.toString(), b);
        }
    }

    /**
     * Same shape as the KR section but stored under WELBELOR_GLOBAL. In applyConfig it runs before
     * both the Naver and the KR sections.
     */
    private void applyWelbelorGlobalAuth(JSONObject data) throws JSONException {
        JSONObject welbelorGlobalAuth = data.optJSONObject("welbelor_global_auth");
        if (welbelorGlobalAuth != null) {
            String clientId = welbelorGlobalAuth.getString("client_id");
            String clientSecret = welbelorGlobalAuth.getString("client_secret");
            String clientCallbackUrl = welbelorGlobalAuth.getString("client_callback_url");

            Bundle b = new Bundle();
            b.putString("WELBELOR_CLIENT_ID", clientId);
            b.putString("WELBELOR_CLIENT_SECRET", clientSecret);
            b.putString("WELBELOR_CLIENT_CALLBACK_URL", clientCallbackUrl);

            getConfig().getConfigBundle().putBundle(LoginProviderType.WELBELOR_GLOBAL.toString(), b);
        }
    }

    /**
     * All four Naver keys are required; a missing one throws and stops the remaining sections.
     */
    private void applyNaverAuth(JSONObject data) throws JSONException {
        JSONObject naverAuth = data.optJSONObject("naver_auth");
        if (naverAuth != null) {
            String clientId = naverAuth.getString("client_id");
            String clientSecret = naverAuth.getString("client_secret");
            String clientCallbackUrl = naverAuth.getString("client_callback_url");
            String clientName = naverAuth.getString("client_name");

            Bundle b = new Bundle();
            b.putString("NAVER_CLIENT_ID", clientId);
            b.putString("NAVER_CLIENT_SECRET", clientSecret);
            b.putString("NAVER_CLIENT_NAME", clientName);
            b.putString("NAVER_CLIENT_CALLBACK_URL", clientCallbackUrl);

            getConfig().getConfigBundle().putBundle(LoginProviderType.NAVER.toString(), b);
        }
    }

    /**
     * The gcm value is stored as PUSH_SENDER_ID. The section is optional, but when present the key
     * is required.
     */
    private void applyPushConfig(JSONObject data) throws JSONException {
        JSONObject pushNotification = data.optJSONObject("push_notification");
        if (pushNotification != null) {
            String gcm = pushNotification.getString("gcm");
            getConfig().getConfigBundle().putString("PUSH_SENDER_ID", gcm);
        }
    }

    /**
     * initialize reads GOOGLE_CLIENT_ID after device registration to decide whether to create the
     * Play Games connection.
     */
    private void applyGooglePlayConfig(JSONObject data) throws JSONException {
        JSONObject googlePlayGameService = data.optJSONObject("google_play_game_service");
        if (googlePlayGameService != null) {
            String clientId = googlePlayGameService.getString("client_id");
            getConfig().getConfigBundle().putString("GOOGLE_CLIENT_ID", clientId);
        }
    }

    /**
     * Stored under the literal key onestore rather than under a provider type name.
     */
    private void applyOneStoreConfig(JSONObject data) throws JSONException {
        JSONObject oneStore = data.optJSONObject("one_store");
        if (oneStore != null) {
            String onestoreAppId = oneStore.getString("app_id");
            Bundle b = new Bundle();
            b.putString("ONESTORE_APP_ID", onestoreAppId);

            getConfig().getConfigBundle().putBundle("onestore", b);
        }
    }

    private void applyLogConfig(JSONObject data) throws JSONException {
        Bundle configBundle = getConfig().getConfigBundle();
        // Required, unlike the optional sections above. A missing or non-numeric log_level makes
        // applyConfig fail even though every provider section has already been stored.
        int logLevel = data.getInt("log_level");
        configBundle.putInt("MOCAA_LOG_LEVEL", logLevel);
        try {
            // Optional: a missing or non-boolean value falls back to false instead of failing.
            boolean multiAuth = data.getBoolean("is_multilogin");
            configBundle.putBoolean("MOCAA_ALLOW_MULTI_AUTH", multiAuth);
        } catch (JSONException e) {
            configBundle.putBoolean("MOCAA_ALLOW_MULTI_AUTH", false);
        }
    }

    /**
     * Package-private, so instances are created inside the package. Every field except urls stays
     * unset until initialize.
     */
    MocaaSdkCore() {
    }

    AccessTokenManager getAuthManager() {
        return authManager;
    }

    /**
     * Releases the partner auth and clears the slot; it does nothing when no partner is set.
     */
    void releasePartner() {
        if (partnerAuth != null) {
            partnerAuth.release();
            partnerAuth = null;
        }
    }

    void setGameAccountNo(int gameAccountNo) {
        this.gameAccountNo = gameAccountNo;
    }

    /**
     * Handles a push that launched this activity. The null listener means no result is reported,
     * even when no push info is found.
     */
    void checkPushIntent(final Activity activity) {
        handlePushIntent(activity, activity.getIntent(), null);
    }

    /**
     * While a partner auth exists, only the partner sees the result. Otherwise a pending auth in
     * multi-auth mode gets it first and is dropped, and then the primary gets it. Auths are
     * consulted only when a primary exists, but billing and Play Games always receive every
     * result.
     */
    void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if (primaryAuth != null) {
            if (partnerAuth != null) {
                partnerAuth.onActivityResult(activity, requestCode, resultCode, data);
            } else {
                if (config.getAllowMultiAuth() && this.pendingAuth != null) {
                    pendingAuth.onActivityResult(activity, requestCode, resultCode, data);
                    this.pendingAuth = null;
                }

                primaryAuth.onActivityResult(activity, requestCode, resultCode, data);
            }
        }

        if (billingManager != null) {
            billingManager.onActivityResult(activity, requestCode, resultCode, data);
        }

        if (playGameConnection != null) {
            playGameConnection.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Loads notice data. A transport success whose return_code is not 1 still reports Success with
     * no maintenance and leaves the URLs and config unchanged. With return_code 1 the config is
     * applied first; a parse failure reports SDK_PARSE_ERROR and skips the URLs and maintenance.
     */
    void loadNoticeInfo(final Activity activity, final MocaaListener.InitializeListener listener) {
        MocaaListener.ApiListener apiListener = new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                if (result.getResultCode() == MocaaError.NO_ERROR) {
                    JSONObject data = result.getResponse();

                    // optInt gives 0 when the key is missing, which takes the not-applied path.
                    int returnCode = data.optInt("return_code");
                    boolean maintenance = false;
                    String message = null;
                    if (returnCode == 1) {
                        JSONException je = applyConfig(data);
                        if (je != null) {
                            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_PARSE_ERROR), maintenance, message);
                            return;
                        }

                        // Without a url object every URL keeps its previous value, which is empty
                        // on the first load.
                        JSONObject urls = data.optJSONObject("url");
                        if (urls != null) {
                            MocaaSdkCore.this.urls.noticeUrl = urls.optString("notice_url");
                            MocaaSdkCore.this.urls.eventUrl = urls.optString("event_url");
                            MocaaSdkCore.this.urls.csUrl = urls.optString("cs_url");
                            MocaaSdkCore.this.urls.faqUrl = urls.optString("faq_url");
                            MocaaSdkCore.this.urls.couponUrl = urls.optString("coupon_url");
                            MocaaSdkCore.this.urls.postUrl = urls.optString("post_url");

                            // optJSONObject returns null for a missing key; getPolicies checks for
                            // that before looking anything up.
                            MocaaSdkCore.this.urls.servicePolicyUrl = urls.optJSONObject("service_policy_url");
                            MocaaSdkCore.this.urls.privacyPolicyUrl = urls.optJSONObject("privacy_policy_url");
                            MocaaSdkCore.this.urls.languageCode = urls.optString("language_code");
                        }

                        JSONObject mt = data.optJSONObject("maintenance");
                        if (mt != null) {
                            // Maintenance stays false and the message stays null when the
                            // maintenance object is absent. An object without a message yields an
                            // empty string.
                            maintenance = mt.optBoolean("is_open");
                            message = mt.optString("message");
                        }
                    }

                    listener.onResult(MocaaResult.Success, maintenance, message);
                } else {
                    // Error code and description are carried over into a MocaaResult, with
                    // maintenance reported as false.
                    MocaaResult middleResult = MocaaResult.resultFromError(result.getResultCode(), result.getErrorDescription());
                    listener.onResult(middleResult, false, null);
                }
            }
        };

        RequestFactory.makeNoticeRequest(activity, apiListener).request();
    }

    /**
     * In multi-auth mode every stored provider is tried in turn; otherwise only the last used
     * provider is logged in again.
     */
    void loginAuto(final Activity context, final MocaaListener.LoginApiListener listener) {
        ClientConfig config = getConfig();
        LoginProviderType lastAuth = config.getLastLoginAuthType();
        if (config.getAllowMultiAuth()) {
            // Read with the Activity captured by initialize, not with the context passed in.
            Vector<AuthBase> list = config.getMultiLogin(activity);

            final Vector<AuthBase> usableProviders = new Vector<>();
            for (AuthBase a : list) {
                LoginProviderType t = a.getAuthType();
                // Play Games entries are kept only when the service type is neither NotUsing nor
                // UserCanceled, and are inserted at index 0 so they are tried first; other
                // providers keep their stored order. Example: stored [A, PGS, B] with PGS usable
                // becomes [PGS, A, B].
                if (t == LoginProviderType.GOOGLE_PLAY_GAME_SERVICES) {
                    GetPlayGameServiceType type = config.getPlayGameServiceType();
                    if (type != GetPlayGameServiceType.NotUsing && type != GetPlayGameServiceType.UserCanceled) {
                        usableProviders.add(0, a);
                    }
                } else {
                    usableProviders.add(a);
                }
            }

            // Nothing usable, for example only a cancelled Play Games entry: no login is
            // attempted, and the result depends on whether an earlier login was recorded.
            if (usableProviders.size() < 1) {
                if (getConfig().getWasLogin()) {
                    listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NEED_LOGIN_POPUP), null, null);
                } else {
                    listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NO_AUTOLOGIN), null, null);
                }
                return;
            }

            // Passes through success and the two no-autologin codes. Any other code, such as a
            // provider error replayed from lastError, becomes NEED_LOGIN_POPUP after an earlier
            // login or NO_AUTOLOGIN otherwise, so the caller only ever sees these outcomes.
            MocaaListener.LoginApiListener autoLoginListener = new MocaaListener.LoginApiListener() {
                @Override
                public void onResult(MocaaApiResult result, String userId, String latestLoginAuthType) {
                    switch (result.getResultCode()) {
                        case MocaaError.SDK_3RDPARTY_AUTH_NO_AUTOLOGIN:
                        case MocaaError.SDK_3RDPARTY_AUTH_NEED_LOGIN_POPUP:
                        case MocaaError.NO_ERROR:
                            listener.onResult(result, userId, latestLoginAuthType);
                            break;
                        default:
                            Logger.logException(CLASS_TAG, "Uncategoraze ErrorCode = " + result.getResultCode());
                            if (getConfig().getWasLogin()) {
                                listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NEED_LOGIN_POPUP), null, null);
                            } else {
                                listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NO_AUTOLOGIN), null, null);
                            }
                            break;
                    }
                }
            };
            // Each auto-login starts with no success and no error of its own, so one that follows
            // an earlier success still reports its failure.
            loginSucceeded = false;
            lastError = null;
            tryLoginAt(context, usableProviders, 0, autoLoginListener);
        } else {
            // Single-auth mode with no recorded provider: nothing to log in again with.
            if (LoginProviderType.NULL == lastAuth) {
                listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NO_AUTOLOGIN), null, null);
            } else {
                // Unlike multi-auth mode, where an unusable Play Games entry is skipped quietly,
                // here it is reported as SDK_3RDPARTY_AUTH_NOT_AVAILABLE.
                if (LoginProviderType.GOOGLE_PLAY_GAME_SERVICES == lastAuth) {
                    GetPlayGameServiceType type = config.getPlayGameServiceType();
                    if (type == GetPlayGameServiceType.NotUsing || type == GetPlayGameServiceType.UserCanceled) {
                        listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE), null, null);
                        return;
                    }
                }

                // Uses loginWithoutLogout, so the new auth is not marked with
                // setPersistLogin(true).
                loginWithoutLogout(context, lastAuth, listener);
            }
        }
    }

    /**
     * Replaces the primary and partner auths with a fresh primary for the given type and sends the
     * login request. Persist-login is not set here.
     */
    void loginWithoutLogout(final Activity context, LoginProviderType type, final MocaaListener.LoginApiListener listener) {
        //check primary auth
        if (null != primaryAuth) {
            primaryAuth.release();
            primaryAuth = null;
        }

        releasePartner();

        // Always true after the release above, so a new auth is created on every call.
        if (primaryAuth == null) {
            primaryAuth = AuthFactory.createAuth(context, type);
        }

        PartnerRequestFactory.makeLoginRequest(context, primaryAuth, listener).request();
    }

    /**
     * Same as loginWithoutLogout, except the new primary auth gets setPersistLogin(true) before
     * the request.
     */
    void loginWithProvider(final Activity context, LoginProviderType type, final MocaaListener.LoginApiListener listener) {
        //check primary auth
        if (null != primaryAuth) {
            primaryAuth.release();
            primaryAuth = null;
        }

        releasePartner();

        if (primaryAuth == null) {
            primaryAuth = AuthFactory.createAuth(context, type);
            primaryAuth.setPersistLogin(true);
        }

        PartnerRequestFactory.makeLoginRequest(context, primaryAuth, listener).request();
    }

    /**
     * Builds a separate auth for the given type just for this request; primaryAuth and partnerAuth
     * are left untouched.
     */
    void logoutWithProvider(final Activity activity, int gameAccountNo, LoginProviderType type, final MocaaListener.ApiListener apiListener) {
        AuthBase auth = AuthFactory.createAuth(activity, type);

        PartnerRequestFactory.makeLogoutRequest(activity, gameAccountNo, auth, apiListener).request();
    }

    /**
     * Logs out by game account only, with no auth object attached.
     */
    void logout(final Activity activity, int gameAccountNo, final MocaaListener.ApiListener apiListener) {
        PartnerRequestFactory.makeLogoutRequest(activity, gameAccountNo, apiListener).request();
    }

    /**
     * Without a Play Games connection the listener gets SDK_GOOGLE_PGS_CONNECTION_FAIL and an
     * empty list.
     */
    void loadAchievements(final Activity activity, final MocaaListener.LoadAchievementsListener listener) {
        if (playGameConnection == null) {
            listener.onResult(MocaaResult.resultFromError(MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, "PGS is not connected"), new ArrayList<>());
            return;
        }

        playGameConnection.loadAchievements(activity, listener);
    }

    /**
     * Needs multi-auth mode plus both a primary and a partner auth; a missing precondition reports
     * SDK_3RDPARTY_AUTH_NOT_AVAILABLE.
     */
    void loadPartner(final Activity activity, int gameAccount, final MocaaListener.LoadPartnerListener listener) {
        if (!getConfig().getAllowMultiAuth()) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
        } else if (primaryAuth == null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
        } else if (partnerAuth == null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
        } else {
            PartnerRequestFactory.makeLoadPartnerRequest(activity, gameAccount, primaryAuth, partnerAuth, listener).request();
        }
    }

    /**
     * Consumed by the next onActivityResult in multi-auth mode while no partner exists.
     */
    void setPendingAuth(AuthBase auth) {
        this.pendingAuth = auth;
    }

    /**
     * Fails with AUTH_FAILED and empty strings when there is no primary or when the requested type
     * is the primary's own. Otherwise the old partner is released and a new one created before the
     * request.
     */
    void changePartner(final Activity activity, LoginProviderType type, MocaaListener.LoginApiListener listener) {
        if (primaryAuth == null) {
            listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED), "", "");
        } else {
            if (primaryAuth.getAuthType() == type) {
                listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED), "", "");
            } else {
                releasePartner();
                partnerAuth = AuthFactory.createAuth(activity, type);

                PartnerRequestFactory.makeChangePartnerRequest(activity, primaryAuth, partnerAuth, listener).request();
            }
        }
    }

    /**
     * Rejects the call when there is no primary, multi-auth is off, or the type is already in the
     * stored multi-login list (ALREADY_LOGIN). Otherwise it replaces the partner and sends the add
     * request.
     */
    void addPartner(final Activity activity, LoginProviderType type, MocaaListener.ApiListener apiListener) {
        if (primaryAuth == null) {
            apiListener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED));
        } else if (!getConfig().getAllowMultiAuth()) {
            apiListener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED));
        } else {
            // Read with the Activity captured by initialize, as in loginAuto.
            Vector<AuthBase> multiLogin = getConfig().getMultiLogin(this.activity);
            if (!multiLogin.isEmpty()) {
                for (AuthBase a : multiLogin) {
                    if (a.getAuthType() == type) {
                        apiListener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_ALREADY_LOGIN));
                        return;
                    }
                }
            }

            releasePartner();
            partnerAuth = AuthFactory.createAuth(activity, type);
            PartnerRequestFactory.makeAddPartnerRequest(activity, primaryAuth, partnerAuth, apiListener).request();
        }
    }

    /**
     * Moves the partner into the primary slot and empties the partner slot; when either slot is
     * empty nothing changes. The previous primary is simply replaced.
     */
    void promotePartner() {
        if (primaryAuth != null && partnerAuth != null) {
            primaryAuth = partnerAuth;
            partnerAuth = null;
        }
    }

    /**
     * Unlike the other partner calls, this one does not check for a primary auth.
     */
    void cancelPartner(final Activity activity, MocaaListener.CancelPartnerListener listener) {
        if (!getConfig().getAllowMultiAuth()) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
        } else if (partnerAuth == null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
        } else {
            PartnerRequestFactory.makeCancelPartnerRequest(activity, partnerAuth, listener).request();
        }
    }

    /**
     * Requires multi-auth mode plus both a primary and a partner auth.
     */
    void overwritePartner(final Activity activity, MocaaListener.ApiListener apiListener) {
        if (!getConfig().getAllowMultiAuth()) {
            apiListener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
        } else if (primaryAuth == null) {
            apiListener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
        } else if (partnerAuth == null) {
            apiListener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
        } else {
            PartnerRequestFactory.makeOverwritePartnerRequest(activity, primaryAuth, partnerAuth, apiListener).request();
        }
    }

    /**
     * Forwards straight to the disconnect request; no local auth state is changed here.
     */
    void disconnect(final Activity activity, int gameAccountNo, final MocaaListener.ApiListener apiListener) {
        PartnerRequestFactory.makeDisconnectRequest(activity, gameAccountNo, apiListener).request();
    }

    /**
     * Fetches account info for the given game account through the partner request factory.
     */
    void getMe(final Activity activity, int gameAccountNo, final MocaaListener.ApiListener apiListener) {
        PartnerRequestFactory.makeMeRequest(activity, gameAccountNo, apiListener).request();
    }

    /**
     * Opens HostActivity as view type 3 with the coupon URL and nonce. An empty coupon URL reports
     * SDK_NOT_AVAILABLE_URL through the coupon listener instead of opening anything.
     */
    void openCoupon(final Activity activity, int nonce, MocaaListener.CouponListener listener) {
        if (!TextUtils.isEmpty(urls.couponUrl)) {
            HostActivity.setCouponListener(listener);
            Intent intent = new Intent(activity, HostActivity.class);
            intent.putExtra("kKEY_VIEWTYPE", 3);
            intent.putExtra("kKEY_URL", urls.couponUrl);
            intent.putExtra("kKEY_COUPON_NONCE", nonce);
            activity.startActivity(intent);
        } else {
            listener.onResult(MocaaCouponResult.resultFromErrorCode(MocaaError.SDK_NOT_AVAILABLE_URL));
        }
    }

    /**
     * Loads banner data and opens the banner popup. A failed request or a total_count of 0 or less
     * only calls onClosed.
     */
    void openBanners(final Activity activity, final MocaaListener.PopupListener listener) {
        MocaaListener.ApiListener bannerListener = new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                if (result.getResultCode() == MocaaError.NO_ERROR) {
                    JSONObject response = result.getResponse();
                    int totalCount = response.optInt("total_count");
                    // total_count decides whether a popup opens, not the array length; a positive
                    // count with an empty items array opens a popup with no banners.
                    if (totalCount > 0) {
                        JSONArray array = response.optJSONArray("items");
                        ArrayList<MocaaBannerInfo> banners = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            // Entries that are not JSON objects are skipped.
                            if (json != null) {
                                int bannerId = json.optInt("banner_id");
                                String bannerCode = json.optString("banner_code");
                                String bannerType = json.optString("banner_type");
                                String bannerName = json.optString("banner_name");
                                String content = json.optString("content");
                                String link = json.optString("link");
                                boolean closeCheckBox = json.optBoolean("is_close_checkbox");
                                int priority = json.optInt("priority");
                                // Both dates are set to the time of parsing, not read from the
                                // item.
                                Date startAt = new Date();
                                Date endAt = new Date();

                                MocaaBannerInfo info = new MocaaBannerInfo(bannerId, bannerCode, bannerType, bannerName, content, link, startAt, endAt, closeCheckBox, priority);
                                banners.add(info);
                            }
                        }

                        // Sorts with the higher priority first, since the comparator returns -1
                        // when lhs has the larger priority. Example: priorities 1, 5, 3 become 5,
                        // 3, 1.
                        Collections.sort(banners, new Comparator<MocaaBannerInfo>() {
                            @Override
                            public int compare(MocaaBannerInfo lhs, MocaaBannerInfo rhs) {
                                return lhs.getPriority() < rhs.getPriority() ? 1 : -1;
                            }
                        });

                        openBannerPopup(activity, banners, listener);
                    } else {
                        listener.onClosed();
                    }
                } else {
                    listener.onClosed();
                }
            }
        };

        RequestFactory.makeBannerRequest(activity, bannerListener).request();
    }

    /**
     * The result goes straight to the caller's listener; maintenance state here is not stored.
     */
    void getMaintenance(final Activity activity, final MocaaListener.ApiListener apiListener) {
        RequestFactory.makeMaintenanceRequest(activity, apiListener).request();
    }

    /**
     * Product data is returned through the listener as is; nothing is cached here.
     */
    void queryProducts(final Activity activity, final MocaaListener.ApiListener listener) {
        ProductQueryRequestFactory.makeProductQueryRequest(activity, listener).request();
    }

    /**
     * Full reset: the last-login provider is cleared too, so a later single-auth loginAuto reports
     * NO_AUTOLOGIN.
     */
    void resetLogin() {
        clearLogin(true);
    }

    void getPushNotification(final Activity activity, String appVersion, final MocaaListener.ApiListener listener) {
        RequestFactory.makeGetPushNotificationRequest(activity, appVersion, listener).request();
    }

    void setPushNotification(final Activity activity, boolean isPush, boolean isNightPush, boolean isVibrate, boolean isSound, final MocaaListener.ApiListener apiListener) {
        RequestFactory.makeSetPushNotificationRequest(activity, isPush, isNightPush, isVibrate, isSound, apiListener).request();
    }

    void updatePushNotification(final Activity activity, String identityKey, final MocaaListener.ApiListener apiListener) {
        RequestFactory.makeUpdatePushNotificationRequest(activity, identityKey, apiListener).request();
    }

    /**
     * Device registration request through RequestFactory; the push manager's own registDevice runs
     * from initialize.
     */
    void registDevice(final Activity activity, final MocaaListener.ApiListener apiListener) {
        RequestFactory.makeRegistDeviceRequest(activity, apiListener).request();
    }

    void updateDevice(final Activity activity, int gameAccount, String deviceToken, final MocaaListener.ApiListener apiListener) {
        RequestFactory.makeUpdateDeviceRequest(activity, gameAccount, deviceToken, apiListener).request();
    }

    void deleteDevice(final Activity activity, final MocaaListener.ApiListener apiListener) {
        RequestFactory.makeDeleteDeviceRequest(activity, apiListener).request();
    }

    void registTag(final Activity activity, String identityKey, final MocaaListener.ApiListener apiListener) {
        RequestFactory.makeRegistTagRequest(activity, identityKey, apiListener).request();
    }

    void deleteTag(final Activity activity, String identityKey, final MocaaListener.ApiListener apiListener) {
        RequestFactory.makeDeleteTagRequest(activity, identityKey, apiListener).request();
    }

    /**
     * Push info comes first from the intent's extra bundle. When that gives neither a push id nor
     * a push number, it comes from the activity's preferences. A non-empty push_id marks a local
     * push: the id is removed and nothing else happens. Otherwise an open log is sent, the badge
     * is cleared and any deep link goes to deliverDeepLink.
     */
    void handlePushIntent(final Activity activity, final Intent intent, final MocaaListener.ApiListener apiListener) {
        int pushNo = 0;
        String pushID = "";
        String deepLink = null;
        int gameAccount = 0;

        Bundle extra = intent.getBundleExtra("WelbelorSDK_kPUSH_NOTIFICATION_EXTRA_BUNDLE");
        if (extra != null) {
            pushNo = extra.getInt("push_no", 0);
            pushID = extra.getString("push_id", "");
            deepLink = extra.getString("deep_link", null);
            gameAccount = extra.getInt("game_account_no", 0);
        }

        if (!pushID.isEmpty()) {
            getPushManager().removeLocalPushId(pushID);
        } else {
            // A push number from the intent skips the preference fallback.
            if (pushNo == 0) {
                SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                pushNo = prefs.getInt("push_no", 0);
                deepLink = prefs.getString("deep_link", null);
                gameAccount = prefs.getInt("game_account_no", 0);
                // A stored number of 0 means no pending push. The listener, if any, gets
                // SDK_PUSH_NO_PUSHINFO, and no log or deep link follows.
                if (pushNo != 0) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("push_no", 0);
                    edit.putString("deep_link", null);
                    edit.putInt("game_account_no", 0);
                    // commit writes synchronously, so the stored push is cleared before it is
                    // reported, and the same stored push is handled only once.
                    edit.commit();
                } else {
                    if (apiListener != null) apiListener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_PUSH_NO_PUSHINFO));
                    return;
                }
            }

            // apiListener may be null here, as when the call comes from checkPushIntent.
            RequestFactory.makeOpenLogRequest(activity, pushNo, apiListener).request();

            // Badge count reset to 0 for this activity class, the same as in onStart.
            MocaaUtils.sendBadgeCount(activity, activity.getClass().getName(), 0);

            if (deepLink != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("deep_link", deepLink);
                // The key is always put, so deliverDeepLink uses this number, even 0, rather than
                // falling back to gameAccountNo.
                params.put("game_account_no", gameAccount);
                deliverDeepLink(params);
            }
        }
    }

    /**
     * Schedules a local push that fires after the given delay, handled by the push manager; it is
     * null before initialize.
     */
    void setLocalPushNotification2(final Activity activity, String pushID, String title, String body, int after, String deepLink, final MocaaListener.ApiListener apiListener) {
        getPushManager().setLocalPushNotification(activity, pushID, title, body, after, deepLink, apiListener);
    }

    void cancelLocalPushNotification2(final Activity activity, String pushID, final MocaaListener.ApiListener apiListener) {
        getPushManager().cancelLocalPushNotification(activity, pushID, apiListener);
    }

    void sendPlatformLog(final Activity activity, String bodyPrimary, String bodySecondary, String ignore, final MocaaListener.ApiListener apiListener) {
        LogRequestFactory.makePlatformLogRequest(activity, bodyPrimary, bodySecondary, ignore, apiListener).request();
    }

    /**
     * Sends only when the configured MOCAA_LOG_LEVEL is below 10. With no config, or a level of 10
     * or more, nothing is sent and the listener is never called. A bundle without the key reads as
     * 0, which passes.
     */
    void sendGameLog(final Activity activity, String logType, String logBody, String ignore, final MocaaListener.ApiListener apiListener) {
        if (config != null) {
            if (10 > config.getConfigBundle().getInt("MOCAA_LOG_LEVEL")) {
                LogRequestFactory.makeGameLogRequest(activity, logType, logBody, ignore, apiListener).request();
            }
        }
    }

    /**
     * JSON-bodied variant of sendPlatformLog through the same factory.
     */
    void sendPlatformLogWithJson(final Activity activity, JSONObject json, String ignore1, String ignore2, final MocaaListener.ApiListener apiListener) {
        LogRequestFactory.makePlatformLogRequest(activity, json, ignore1, ignore2, apiListener).request();
    }

    /**
     * billingManager is null before initialize and after release; this and the next three calls
     * use the field directly.
     */
    void queryUnconsumedItems(final Activity activity, final MocaaListener.UnconsumedListener listener) {
        billingManager.unconsumedItems(activity, listener);
    }

    void purchaseItem(final Activity activity, String productType, String productId, String itemId, MocaaListener.PurchaseListener listener) {
        billingManager.purchaseItem(activity, productType, productId, itemId, listener);
    }

    void consumeItem(final Activity activity, MocaaBillingResult result, MocaaListener.PurchaseListener listener) {
        billingManager.consumedItem(activity, result, listener);
    }

    void forceConsumeAllItems(Activity activity, MocaaListener.ForceConsumeAllProductsListener listener) {
        billingManager.forceConsumeAllItems(activity, listener);
    }

    /**
     * Goes through getBillingManager, which returns the same field.
     */
    void setBillingStore(Activity activity, String storeName, MocaaListener.SetBillingStoreListener listener) {
        getBillingManager().setStoreType(activity, storeName, listener);
    }

    void uploadBinary(final Activity activity, String formName, String path, MocaaListener.ApiListener listener) {
        UploadRequestFactory.makeUploadBinaryRequest(activity, formName, path, listener).request();
    }

    /**
     * The Play Games calls below only log an error when no connection exists; the connection is
     * created during initialize, only when a Google client id was configured.
     */
    void unlockAchievement(String achievementId) {
        if (playGameConnection != null) {
            playGameConnection.unlockAchievement(achievementId);
        } else {
            Logger.logError(PGS_TAG, "unlockAchievement: mPlayGameConnection is null");
        }
    }

    void submitLeaderboardScore(String leaderboardId, long score) {
        if (playGameConnection != null) {
            playGameConnection.submitLeaderboardScore(leaderboardId, score);
        } else {
            Logger.logError(PGS_TAG, "submitLeaderboardScore: mPlayGameConnection is null");
        }
    }

    void incrementAchievement(String achievementId, int increaseNumber) {
        if (playGameConnection != null) {
            playGameConnection.incrementAchievement(achievementId, increaseNumber);
        } else {
            Logger.logError(PGS_TAG, "incrementAchievement: mPlayGameConnection is null");
        }
    }

    /**
     * With no connection, signIn and signOut return without calling the listener.
     */
    void signIn(final Activity activity, final MocaaListener.ApiListener apiListener) {
        if (playGameConnection != null) {
            playGameConnection.signIn(false, activity, apiListener);
        }
    }

    void signOut(final Activity activity, final MocaaListener.ApiListener apiListener) {
        if (playGameConnection != null) {
            playGameConnection.signOut(activity, apiListener);
        }
    }

    void displayAchievements(final Activity activity) {
        if (playGameConnection != null) {
            playGameConnection.displayAchievements(activity);
        } else {
            Logger.logError(PGS_TAG, "displayAchievements: mPlayGameConnection is null");
        }
    }

    void displayLeaderboard(final Activity activity, String leaderboardId) {
        if (playGameConnection != null) {
            playGameConnection.displayLeaderboard(activity, leaderboardId);
        } else {
            Logger.logError(PGS_TAG, "displayLeaderboard: mPlayGameConnection is null");
        }
    }

    /**
     * Same as showPopupWithOptions with both checkbox options turned off.
     */
    void showPopup(MocaaSDK.PopupType type, final Activity activity, MocaaListener.PopupListener listener) {
        showPopupWithOptions(type, activity, false, false, listener);
    }

    /**
     * Each type maps to a URL and a frame layout. Notice, FAQ, postbox and plain CS use the top
     * frame with scroll-to-top, while event uses the bottom frame without it. Banner ignores the
     * checkbox flags and loads banner data instead. COUPON is rejected with
     * IllegalArgumentException, since coupons open through openCoupon with a nonce.
     */
    void showPopupWithOptions(MocaaSDK.PopupType type, final Activity activity, boolean dnAgain, boolean dnToday, MocaaListener.PopupListener listener) {
        switch (type) {
            case NOTICE:
                openPopupUrl(activity, listener, urls.noticeUrl, true, false, dnAgain, dnToday, true);
                break;
            case EVENT:
                openPopupUrl(activity, listener, urls.eventUrl, false, true, dnAgain, dnToday, false);
                break;
            case CS:
                // With SSO on, CS first requests a login cookie, and its popup has scroll-to-top
                // off.
                if (config.getUseWelbelorSSO()) {
                    openWelbelorSsoPopup(activity, listener, urls.csUrl, true, false, dnAgain, dnToday, false);
                } else {
                    openPopupUrl(activity, listener, urls.csUrl, true, false, dnAgain, dnToday, true);
                }
                break;
            case FAQ:
                openPopupUrl(activity, listener, urls.faqUrl, true, false, dnAgain, dnToday, true);
                break;
            case BANNER:
                openBanners(activity, listener);
                break;
            case POSTBOX:
                openPopupUrl(activity, listener, urls.postUrl, true, false, dnAgain, dnToday, true);
                break;
            case COUPON:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Looks up each policy URL by the requested language code and falls back to the response's
     * language code when that gives an empty string. Example: service map {en: u1, ko: u2} with
     * response language en; a request for ja gives empty, so it falls back to u1. A missing map
     * leaves the value empty, and both keys are always returned.
     */
    JSONObject getPolicies(String languageCode) {
        String servicePolicy = "";
        String privacyPolicy = "";
        try {
            if (urls != null) {
                if (urls.servicePolicyUrl != null) {
                    servicePolicy = urls.servicePolicyUrl.optString(languageCode);
                    if (servicePolicy.length() < 1) {
                        servicePolicy = urls.servicePolicyUrl.optString(urls.languageCode);
                    }
                }

                if (urls.privacyPolicyUrl != null) {
                    privacyPolicy = urls.privacyPolicyUrl.optString(languageCode);
                    if (privacyPolicy.length() < 1) {
                        privacyPolicy = urls.privacyPolicyUrl.optString(urls.languageCode);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(CLASS_TAG, e.toString());
        }

        JSONObject retObject = new JSONObject();
        try {
            retObject.put("servicePolicy", RequestUtils.nullToEmpty(servicePolicy));
            retObject.put("privacyPolicy", RequestUtils.nullToEmpty(privacyPolicy));
        } catch (JSONException e) {
            Logger.writePlatformLog(e.getLocalizedMessage(), Logger.LogType.EXCEPTION, Logger.LogCategory.CONTENT);
        }

        return retObject;
    }

    /**
     * Replaces the primary auth without releasing the previous one.
     */
    void setPrimaryAuth(AuthBase auth) {
        primaryAuth = auth;
    }

    void setPendingLink(String l) {
        this.pendingLink = l;
    }

    /**
     * Registering a listener immediately flushes any deep link stored while no listener existed.
     */
    void setDeepLinkListener(Activity activity, MocaaListener.DeepLinkListener listener) {
        this.deepLinkListener = listener;
        this.deliverDeepLink((Map<String, Object>) null);
    }

    /**
     * Stores non-null params, then delivers only when a listener exists and the params hold
     * deep_link; otherwise they wait for setDeepLinkListener. A null argument reuses the stored
     * params.
     */
    void deliverDeepLink(Map<String, Object> params) {
        if (params != null) {
            deepLinkParams = params;
        }

        try {
            if (deepLinkListener != null && deepLinkParams != null && deepLinkParams.containsKey("deep_link")) {
                int gamePlayerID = 0;
                if (deepLinkParams.containsKey("game_account_no")) {
                    // A value that is not an Integer throws, and the exception is caught below and
                    // only logged, leaving the params stored.
                    gamePlayerID = (int)deepLinkParams.get("game_account_no");
                } else {
                    gamePlayerID = gameAccountNo;
                }

                String deepLink = deepLinkParams.get("deep_link").toString();

                final String scheme = "wmp://deeplink#";
                if (deepLink.toLowerCase().startsWith(scheme)) {
                    deepLink = deepLink.substring(scheme.length());
                }

                // Cleared before posting, so a later call with null params does not deliver the
                // same link again.
                deepLinkParams = null;

                final int accountNo = gamePlayerID;
                final String link = deepLink;

                // Posted through the Activity captured by initialize so the listener runs on the
                // UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deepLinkListener.onDeepLinkRequest(accountNo, link);
                    }
                });
            }
        } catch (Exception e) {
            Logger.logError(CLASS_TAG, e.toString());
        }
    }

    /**
     * isAll also forgets the last-login provider. The partner and pending auths are left in place.
     */
    void clearLogin(boolean isAll) {
        if (isAll) config.setLastLoginAuthType(LoginProviderType.NULL);
        if (primaryAuth != null) {
            primaryAuth.release();
            primaryAuth = null;
        }

        setPendingLink("");
        setGameAccountNo(0);
    }

    /**
     * Releases the auths and managers and clears the fields, so later calls see no config. The
     * activity, urls, gameAccountNo and the static initialized flag are kept. The session monitor
     * is not cancelled here, and its loop stops only if MocaaSDK.getSdk() returns an instance with
     * no config.
     */
    void release(final Activity activity) {
        if (primaryAuth != null) {
            primaryAuth.release();
        }

        if (partnerAuth != null) {
            partnerAuth.release();
        }

        if (pendingAuth != null) {
            pendingAuth = null;
        }

        if (billingManager != null) {
            billingManager.onDestroy(activity);
        }

        if (playGameConnection != null) {
            playGameConnection.release();
        }

        if (pushManager != null) {
            pushManager.release(activity);
        }

        primaryAuth = null;
        partnerAuth = null;
        authManager = null;
        config = null;
        pushManager = null;
        billingManager = null;
        inForeground = false;
        playGameConnection = null;

        deepLinkListener = null;
        deepLinkParams = null;
    }

    /**
     * Forwards onStart to the auths and Play Games, clears the badge and starts a fresh session
     * monitor, which replaces any running one.
     */
    void onStart(Activity activity) {
        if (primaryAuth != null) {
            primaryAuth.onStart(activity);
        }

        if (partnerAuth != null) {
            partnerAuth.onStart(activity);
        }

        if (playGameConnection != null) {
            playGameConnection.onStart(activity);
        }

        MocaaUtils.sendBadgeCount(activity, activity.getClass().getName(), 0);
        inForeground = true;
        startSessionMonitoring();
    }

    /**
     * Stopping cancels the monitor, so no session pings are sent while the activity is in the
     * background.
     */
    void onStop(Activity activity) {
        if (primaryAuth != null) {
            primaryAuth.onStop(activity);
        }

        if (partnerAuth != null) {
            partnerAuth.onStop(activity);
        }

        if (playGameConnection != null) {
            playGameConnection.onStop(activity);
        }

        inForeground = false;
        stopSessionMonitoring();
    }

    /**
     * Only the primary auth receives resume and pause; the partner does not.
     */
    void onResume(Activity activity) {
        if (primaryAuth != null) {
            primaryAuth.onResume(activity);
        }
    }

    void onPause(Activity activity) {
        if (primaryAuth != null) {
            primaryAuth.onPause(activity);
        }
    }

    /**
     * Null before initialize and after release; many methods here dereference it without a check.
     */
    public ClientConfig getConfig() {
        return config;
    }

    LocalPushManager getPushManager() {
        return pushManager;
    }

    BillingStoreManager getBillingManager() {
        return billingManager;
    }

    int getGameAccountNo() {
        return gameAccountNo;
    }

    String getPendingLink() {
        return pendingLink;
    }

    AuthBase getPrimaryAuth() {
        return primaryAuth;
    }

    void getLocalPushIds(Activity activity, MocaaListener.ApiListener listener) {
        getPushManager().localPushIDList(activity, listener);
    }

    /**
     * Returns null when no Play Games connection exists.
     */
    GoogleApiClient getGoogleApiClient() {
        if (playGameConnection != null) {
            return playGameConnection.getGoogleApiClient();
        }
        return null;
    }

    /**
     * Builds the SSO login URL from the server mode. SERVER_ALPHA adds the alpha- prefix to the
     * host, SERVER_DEV adds dev-, and any other mode, including live, uses the bare host. The path
     * /login/MobileOauth is the same in every mode, and config must be set.
     */
    public String getWelbelorSSOUrl() {
        String host = "member.sso.example";
        String scheme = "https://";
        String alphaPrefix = "alpha-";
        String url = "";

        String serverMode = config.getServerMode();
        if ("SERVER_ALPHA".equals(serverMode)) {
            url = String.format("%s%s%s/login/MobileOauth", scheme, alphaPrefix, host);
        } else if ("SERVER_DEV".equals(serverMode)) {
            url = String.format("%s%s%s/login/MobileOauth", scheme, "dev-", host);
        } else {
            url = String.format("%s%s%s/login/MobileOauth", scheme, "", host);
        }

        return url;
    }

    /**
     * True only when a connection exists and reports itself connected.
     */
    boolean isPlayGameConnected() {
        return playGameConnection != null && playGameConnection.isConnected();
    }

    /**
     * Cancels any running monitor before starting a new one, so this instance has at most one
     * task. It shares the lock on this with stopSessionMonitoring. The thread pool executor keeps
     * the endless loop off AsyncTask's default serial executor.
     */
    private void startSessionMonitoring() {
        synchronized (this) {
            stopSessionMonitoring();
            sessionMonitor = new SessionMonitorTask();
            sessionMonitor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * cancel(true) interrupts the task's sleep; the old loop exits at its next isCancelled check.
     */
    public void stopSessionMonitoring() {
        synchronized (this) {
            if (sessionMonitor != null) {
                sessionMonitor.cancel(true);
                sessionMonitor = null;
            }
        }
    }

    /**
     * Order matters here. The config must exist before the managers, Logger reads the server mode
     * from it, and checkPushIntent needs the push manager for local push ids. Completion runs from
     * the notice load to noticeListener to device registration to the caller's listener, and
     * device registration and the session monitor start whatever the notice result was.
     */
    public void initialize(final Activity activity, Bundle config, final MocaaListener.InitializeListener listener) {
        try {
            this.activity = activity;
            MocaaDevice.initialize(activity);

            this.config = new ClientConfig(activity, config);
            authManager = new AccessTokenManager(activity, this);
            pushManager = new LocalPushManager(activity);

            // Logger gets true for every server mode other than SERVER_LIVE.
            Logger.initialize(!("SERVER_LIVE".equals(this.config.getServerMode())));
            billingManager = new BillingStoreManager(this);
            billingManager.initialize(activity);
            GcmIntentService.setPushWakeUpDurationTime(this.config.getPushNotificationWakeUpDurationTime());

            // Runs immediately, before the notice load, so a launching push is handled even if the
            // notice request fails.
            checkPushIntent(activity);

            MocaaListener.InitializeListener noticeListener = new MocaaListener.InitializeListener() {
                @Override
                public void onResult(MocaaResult result, boolean maintenance, String message) {
                    pushManager.registDevice(activity, new MocaaListener.PushRegistListener() {
                        @Override
                        public void onResult(MocaaResult pushResult, String regId) {
                            // The Play Games connection is created only when registration returns
                            // a non-empty token and the notice data supplied GOOGLE_CLIENT_ID.
                            if (pushResult.isSuccess() && !TextUtils.isEmpty(regId)) {
                                MocaaSdkCore.this.config.setDeviceToken(regId);
                                String id = MocaaSdkCore.this.config.getConfigBundle().getString("GOOGLE_CLIENT_ID", "");
                                if (id.length() > 0) {
                                    playGameConnection = MocaaGooglePlayGameConnection.getInstance();
                                    playGameConnection.initialize(id);
                                }
                            }

                            // Reflects the notice result, not the push result, and is set only
                            // once registration completes.
                            initialized = result.isSuccess();
                            listener.onResult(result, maintenance, message);

                            // The device log is sent after the caller has been notified, with no
                            // listener.
                            LogRequestFactory.makeDeviceLogRequest(activity, null).request();
                        }
                    });

                    // Started right after registration is requested, not inside its callback, so
                    // monitoring begins before initialization completes.
                    startSessionMonitoring();
                }
            };

            loadNoticeInfo(activity, noticeListener);
        } catch (Exception e) {
            // Any exception during setup is reported with maintenance false; fields assigned
            // before the exception stay set.
            listener.onResult(MocaaResult.resultFromException(e), false, null);
        }
    }

    /**
     * Reads the static flag, so every instance reports the same value.
     */
    public boolean isInitialized() {
        return initialized;
    }
}

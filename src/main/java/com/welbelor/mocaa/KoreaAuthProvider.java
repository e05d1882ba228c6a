/*
 * Signs a user in through an OAuth authorization-code flow against the Korean portal, keeps the
 * tokens in a private SharedPreferences file, and reports the account through a login listener.
 * initialize must run first, because it opens the store, reads the server mode and picks the
 * redirect URI according to the SDK's thirdparty flag. login uses an unexpired access token to
 * fetch the account, a stored refresh token to get new tokens, and otherwise opens a login page.
 * That page is a Custom Tabs activity when the thirdparty flag is set, or the in-app browser when
 * it is not. The code returns through onActivityResult, either in the result intent or in the
 * shared parentIntent. A code is exchanged only when its state matches the last authorize request;
 * success then saves the tokens and fetches the account info.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.ui.InAppBrowserActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class KoreaAuthProvider extends AuthBase {
  /**
   * Returned unchanged by getPartnerCode.
   */
  public static final String PARTNER_CODE = "PTN001";

  // 토큰 저장을 위한 SharedPreferences
  private static final String WELBELOR_TOKEN_STORE = "co.kr.welbelor.tokenstore";
  /**
   * Keys inside the token store. The expiry is kept as the absolute time computed by saveTokens,
   * not the relative expires_in.
   */
  private static final String kKEY_ACCESS_TOKEN = "ACCESS_TOKEN";
  private static final String kKEY_REFRESH_TOKEN = "REFRESH_TOKEN";
  private static final String kKEY_EXPIRE_AT = "EXPIRE_AT";

  /**
   * Shared by the Custom Tabs and in-app browser launches, so onActivityResult handles both under
   * this one request code.
   */
  private static final int RC_MOCAA = 8797;

  // SDK config
  private final String clientId;
  /**
   * Sent with clientId in the form body of both token requests.
   */
  private final String clientSecret;
  private final String callbackUrl;
  /**
   * Set by initialize from the SDK config. Until then it is null, which buildServerUrl treats like
   * live.
   */
  private String serverMode;

  // 토큰 저장을 위한 SharedPreferences
  private SharedPreferences sharedPrefs;

  /**
   * Replaced on each login call and cleared by clearSession; each asynchronous response reports to
   * whichever listener is stored when it arrives.
   */
  private MocaaListener.LoginResultListener loginListener;

  /**
   * Created anew by startCustomTabsLogin and handed to CustomTabsActivity. onActivityResult reads
   * code and state from it when the result intent gives no usable code. It is null until the first
   * Custom Tabs login and is not reset afterwards.
   */
  private Intent parentIntent = null;
  /**
   * Set by initialize according to the thirdparty flag. The authorize URL and the code exchange
   * both send this same value.
   */
  private String redirectUri = "";
  // The state of the sign-in that this provider started last. A code comes back with it.
  private String authState = null;

  /**
   * Only stores configuration; preferences, server mode and redirect URI stay unset until
   * initialize runs.
   */
  KoreaAuthProvider(final String clientId, final String clientSecret, final String callbackUrl) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.callbackUrl = callbackUrl;
  }

  private String getClientId() {
    return this.clientId;
  }

  /**
   * Fills the single %s in urlFormat with an environment prefix before the host. SERVER_ALPHA
   * gives alpha- and SERVER_DEV gives dev-. SERVER_LIVE, a null mode or any unrecognized mode
   * gives the empty prefix and the bare host.
   */
  private String buildServerUrl(final String urlFormat) {
    String serverPrefix = "";

    if ("SERVER_LIVE".equals(this.serverMode)) {
      serverPrefix = "";
    } else if ("SERVER_ALPHA".equals(this.serverMode)) {
      serverPrefix = "alpha-";
    } else if ("SERVER_DEV".equals(this.serverMode)) {
      serverPrefix = "dev-";
    }
    return String.format(urlFormat, serverPrefix);
  }


  /**
   * 토큰 갱신.
   */
  private void refreshAccessToken(final Activity activity) {
    // Uses the stored refresh token. login calls this only when that token is non-empty;
    // fetchAccountInfo calls it on a 401.
    final String client_id = this.getClientId();
    final String client_secret = this.getClientSecret();
    final String refresh_token = this.getRefreshToken();

    final HashMap<String, String> postParam = new HashMap<String, String>();
    postParam.put("client_id", client_id);
    postParam.put("client_secret", client_secret);
    postParam.put("refresh_token", refresh_token);
    postParam.put("grant_type", "refresh_token");

    // Form-encodes the four parameters as the POST body.
    final String postData = ConnectionFactory.createUrlEncodeFormData(postParam);
    try {
      final HttpsURLConnection conn =
          ConnectionFactory.createConnectionForOAuth(buildServerUrl("https://%sapis.portal-kr.example/OAuth/Token"));
      final HttpRequestSender sender = new HttpRequestSender();
      sender.setIgnoreBodyCrypto(true);
      sender.request(conn, postData, new HttpRequestSender.ResultCallback() {
        @Override
        public void onRequestResult(final int status_code, final String recv_body, final Exception e) {
          if (HttpURLConnection.HTTP_OK == status_code) { // 200
            try {
              final JSONObject json = new JSONObject(recv_body);
              // optString returns an empty string for an absent key, so a 200 body without an
              // error key is treated as success. A missing expires_in becomes 0.
              final String error = json.optString("error");
              final String access_token = json.optString("access_token");
              final String refresh_token = json.optString("refresh_token");
              final long expires_in = json.optLong("expires_in");
              if (TextUtils.isEmpty(error)) {
                // 반환 성공
                KoreaAuthProvider.this.saveTokens(access_token, refresh_token, expires_in);
                KoreaAuthProvider.this.fetchAccountInfo(activity);
              } else {
                // 반환시 에러발생 함.
                KoreaAuthProvider.this.loginListener
                    .onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, error), null, null, null);
              }
            } catch (JSONException e1) {
              // can't understand server result data.
              KoreaAuthProvider.this.loginListener
                  .onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_PARSE_ERROR, e1), null, null, null);
            }
          } else if (HttpURLConnection.HTTP_UNAUTHORIZED == status_code
              || HttpURLConnection.HTTP_BAD_REQUEST == status_code) { // 401, or 400 for a refused refresh token
            // 다시 로그인하도록 한다..
            // thirdparty 설정에 따라 custom tabs 또는 인앱 브라우저 로그인을 진행 한다.
            if (MocaaSDK.getSdk().getConfig().getWelbelorThirdparty()) {
              // Restarting login builds a new authorize URL and state. The listener is not called
              // here; the outcome comes back through onActivityResult.
              KoreaAuthProvider.this.startCustomTabsLogin(activity);
            } else {
              KoreaAuthProvider.this.startInAppBrowserLogin(activity);
            }
          } else {
            // http response 오류.
            KoreaAuthProvider.this.loginListener.onResult(
                MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, "Http Response Code = "
                    + Integer.toString(status_code)), null, null, null);
          }
        }
      });
    } catch (Exception e) {
      // A failure while opening the connection or starting the request is reported right away as
      // an internal exception.
      this.loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e), null, null,
          null);
    }
  }

  /**
   * 인증 코드를 교환 한다.
   * 
   * @param code
   *          인증코드
   */
  private void exchangeAuthCode(final Activity activity, final String code) {
    final String client_id = this.getClientId();
    final String client_secret = this.getClientSecret();

    final HashMap<String, String> postParam = new HashMap<String, String>();
    postParam.put("client_id", client_id);
    postParam.put("client_secret", client_secret);
    // Must equal the redirect_uri sent in the authorize URL. Both read redirectUri, which
    // initialize set from the thirdparty flag.
    postParam.put("redirect_uri", redirectUri);
    postParam.put("code", code);
    postParam.put("grant_type", "authorization_code");

    final String postData = ConnectionFactory.createUrlEncodeFormData(postParam);
    try {
      final HttpsURLConnection conn =
          ConnectionFactory.createConnectionForOAuth(buildServerUrl("https://%sapis.portal-kr.example/OAuth/Token"));
      final HttpRequestSender sender = new HttpRequestSender();
      sender.setIgnoreBodyCrypto(true);
      sender.request(conn, postData, new HttpRequestSender.ResultCallback() {
        @Override
        public void onRequestResult(final int status_code, final String recv_body, final Exception e) {
          // Only a 200 is parsed. Any other status, 400 and 401 included, becomes a network error
          // carrying the code in its message.
          if (HttpURLConnection.HTTP_OK == status_code) { // 200
            try {
              final JSONObject json = new JSONObject(recv_body);
              final String error = json.optString("error");
              final String access_token = json.optString("access_token");
              final String refresh_token = json.optString("refresh_token");
              final long expires_in = json.optLong("expires_in");
              if (TextUtils.isEmpty(error)) {
                // 반환 성공
                KoreaAuthProvider.this.saveTokens(access_token, refresh_token, expires_in);
                KoreaAuthProvider.this.fetchAccountInfo(activity);
              } else {
                // 반환시 에러발생 함.
                KoreaAuthProvider.this.loginListener
                    .onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, error), null, null, null);
              }
            } catch (JSONException e1) {
              // can't understand server result data.
              KoreaAuthProvider.this.loginListener
                  .onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_PARSE_ERROR, e1), null, null, null);
            }
          } else {
            // http response 오류.
            KoreaAuthProvider.this.loginListener.onResult(
                MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, "Http Response Code = "
                    + Integer.toString(status_code)), null, null, null);
          }
        }
      });
    } catch (Exception e) {
      // Exceptions raised before the request is under way reach the listener as an internal
      // exception.
      this.loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e), null, null,
          null);
    }
  }

  /**
   * 인증 도메인의 쿠키 정보를 모두 삭제 한다.
   * 
   * @param context
   */
  private void clearAuthCookies(final Context context) {
    // Clears the auth domain in four spellings: bare, with a leading dot, and each of those with
    // an https scheme.
    MocaaUtils.clearCookieWithDomain(context, "portal-kr.example");
    MocaaUtils.clearCookieWithDomain(context, ".portal-kr.example");
    MocaaUtils.clearCookieWithDomain(context, "https://portal-kr.example");
    MocaaUtils.clearCookieWithDomain(context, "https://.portal-kr.example");
  }

  private void saveTokens(final String access_token, final String refresh_token, final long expires_in) {
    // Turns the relative expires_in into the absolute time that getAccessToken later checks with
    // UrlParamUtils.isExpired.
    final long expire_at = UrlParamUtils.calcExpireAtTime(expires_in);

    final SharedPreferences.Editor editor = this.sharedPrefs.edit();

    editor.putString(KoreaAuthProvider.kKEY_ACCESS_TOKEN, access_token);
    editor.putString(KoreaAuthProvider.kKEY_REFRESH_TOKEN, refresh_token);
    editor.putLong(KoreaAuthProvider.kKEY_EXPIRE_AT, expire_at);

    // commit writes before returning; its boolean result is not checked.
    editor.commit();
  }

  private String getClientSecret() {
    return this.clientSecret;
  }

  private void fetchAccountInfo(final Activity activity) {
    // Empty when the stored token is missing or expired. The request is still sent, and a 401
    // answer leads to refreshAccessToken.
    final String access_token = this.getAccessToken();
    try {
      // Account info comes from the account host, while both token requests use the apis host,
      // each with the same server-mode prefix.
      final HttpURLConnection conn =
          ConnectionFactory.createConnectionForOAuthApi(buildServerUrl("https://%saccount.portal-kr.example/Account/GetInfo"),
              access_token);
      final HttpRequestSender sender = new HttpRequestSender();
      sender.setIgnoreBodyCrypto(true);
      sender.request(conn, "", new HttpRequestSender.ResultCallback() {
        @Override
        public void onRequestResult(final int status_code, final String recv_body, final Exception e) {
          // 200 carries the account fields. A 401 means the access token was rejected, so
          // refreshAccessToken runs and, on success, comes back here with the new token.
          if (HttpURLConnection.HTTP_OK == status_code) { // 200
            try {
              final JSONObject json = new JSONObject(recv_body);
              final String account_no = json.optString("account_no");
              final String email = json.optString("email");
              // nickname has an explicit empty default. account_no and email also become empty
              // when absent, because optString without a default returns an empty string.
              final String nickname = json.optString("nickname", "");
              final String error = json.optString("error");
              if (TextUtils.isEmpty(error)) {
                // 반환 성공
                KoreaAuthProvider.this.setUserId(account_no);
                KoreaAuthProvider.this.setEmail(email);
                KoreaAuthProvider.this.setDisplayName(nickname);

                KoreaAuthProvider.this.loginListener.onResult(MocaaAuthResult.resultFromSuccess(),
                    KoreaAuthProvider.this.getUserId(), KoreaAuthProvider.this.getEmail(),
                    KoreaAuthProvider.this.getDisplayName());
              } else {
                // 반환시 에러발생 함.
                KoreaAuthProvider.this.loginListener
                    .onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, error), null, null, null);
              }
            } catch (JSONException e1) {
              // can't understand server result data.
              KoreaAuthProvider.this.loginListener
                  .onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_PARSE_ERROR, e1), null, null, null);
            }
          } else if (HttpURLConnection.HTTP_UNAUTHORIZED == status_code) { // 401
            // access 토큰 만료 시 갱신 해준다..
            KoreaAuthProvider.this.refreshAccessToken(activity);
          } else {
            // http response 오류.
            KoreaAuthProvider.this.loginListener.onResult(
                MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, "Http Response Code = "
                    + Integer.toString(status_code)), null, null, null);
          }
        }
      });
    } catch (Exception e) {
      this.loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e), null, null,
          null);
    }
  }

  private String getAccessToken() {
    // A missing token and a token whose stored expiry UrlParamUtils.isExpired reports as passed
    // both give an empty string. A missing expiry reads as 0L.
    String access_token = this.sharedPrefs.getString(KoreaAuthProvider.kKEY_ACCESS_TOKEN, "");
    if (TextUtils.isEmpty(access_token)) {
      access_token = "";
    } else {
      if (UrlParamUtils.isExpired(this.getExpireAt())) {
        access_token = "";
      }
    }
    return access_token;
  }

  /**
   * 인앱 브라우저로 인증 페이지를 띄워 로그인 한다.
   * 
   * @param activity
   */
  private void startInAppBrowserLogin(final Activity activity) {
    // Building the URL replaces authState, so only a code from this newest launch will pass
    // isOwnState.
    final String authorize_url = this.buildAuthorizeUrl();

    final Intent intent = new Intent(activity, InAppBrowserActivity.class);

    // Only the URL and the top frame are enabled; the other display options are passed as false.
    intent.putExtra("kKEY_ACTIVITY_TYPE", 1);
    intent.putExtra("kKEY_URL", authorize_url);
    intent.putExtra("kKEY_USE_TOP_FRAME", true);

    intent.putExtra("kKEY_USE_BOTTOM_FRAME", false);
    intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", false);
    intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", false);
    intent.putExtra("kKEY_USE_USE_SCROLL_TOP", false);
    intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME", false);

    // The host activity passes the result, with code and state extras, to onActivityResult under
    // RC_MOCAA.
    activity.startActivityForResult(intent, KoreaAuthProvider.RC_MOCAA);
  }

  /**
   * refresh 토큰 반환
   * 
   * @return
   */
  private String getRefreshToken() {
    // Empty when nothing is stored; login uses that to choose between refresh and a browser login.
    return this.sharedPrefs.getString(KoreaAuthProvider.kKEY_REFRESH_TOKEN, "");
  }

  private void startCustomTabsLogin(Activity activity) {
    // Like the in-app path, this replaces authState with a fresh state.
    String authorize_url = this.buildAuthorizeUrl();
    Intent intent = new Intent(activity, CustomTabsActivity.class);
    intent.putExtra("kKEY_URL", authorize_url);

    // A new empty Intent replaces the previous one and is passed through the static setter before
    // launch, so the activity and onActivityResult hold the same object.
    parentIntent = new Intent();
    CustomTabsActivity.setParentIntent(parentIntent);

    // Uses the same request code as the in-app browser, so onActivityResult cannot tell the two
    // apart and checks both sources of a code.
    activity.startActivityForResult(intent, KoreaAuthProvider.RC_MOCAA);
  }

  private long getExpireAt() {
    return this.sharedPrefs.getLong(KoreaAuthProvider.kKEY_EXPIRE_AT, 0L);
  }

  /**
   * 브라우저 상태정보를 만들어준다.
   * 
   * @return
   */
  private String generateState() {
    // SecureRandom supplies 130 random bits, printed in base 32 at five bits per digit. Since
    // 2^130 equals 32^26, the state has at most 26 digits, fewer when leading digits are zero.
    final SecureRandom random = new SecureRandom();
    String state = new BigInteger(130, random).toString(32);
    try {
      state = URLEncoder.encode(state, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a charset every Java platform must support. If encoding ever failed, the state
      // would stay unencoded after the stack trace is printed.
      e.printStackTrace();
    }
    return state;
  }

  private void clearSession() {
    // Guarded because logout can reach this before initialize has opened the preferences.
    if (this.sharedPrefs != null) {
      final SharedPreferences.Editor editor = this.sharedPrefs.edit();
      // Removes every key in this provider's store, so the next login opens a login page.
      editor.clear();
      editor.commit();
    }
    super.clearUserInfo();
    this.loginListener = null;
  }

  private String buildAuthorizeUrl() {
    final String client_id = this.getClientId();
    final String state = this.generateState();
    // Recorded before the URL is returned, so onActivityResult checks against the state sent in
    // the latest URL.
    this.authState = state;
    // Requests the email and nickname that fetchAccountInfo later reads.
    final String scope = "email nickname";
    final String redirect_uri = this.redirectUri;
    final String response_type = "code";

    final Map<String, String> postParam = new HashMap<String, String>();
    postParam.put("client_id", client_id);
    postParam.put("state", state);
    postParam.put("scope", scope);
    postParam.put("redirect_uri", redirect_uri);
    postParam.put("response_type", response_type);

    // UrlParamUtils joins the parameters as the query string of the authorize endpoint for the
    // current server mode.
    return String.format("%s?%s", buildServerUrl("https://%sapis.portal-kr.example/OAuth/Authorize"),
        UrlParamUtils.getQueryParameter(postParam));
  }

  /* Auth Interface */

  @Override
  public void initialize(final Activity activity) {

    // Must run before login or getToken, because every token read goes through sharedPrefs.
    this.sharedPrefs = activity.getSharedPreferences(KoreaAuthProvider.WELBELOR_TOKEN_STORE, Context.MODE_PRIVATE);
    if (this.sharedPrefs == null) {
      throw new RuntimeException("Can't load Preferences Name:" + KoreaAuthProvider.WELBELOR_TOKEN_STORE);
    }

    super.setAuthType(LoginProviderType.WELBELOR);

    // Read once here; later config changes reach buildServerUrl only when initialize runs again.
    this.serverMode = MocaaSDK.getSdk().getConfig().getServerMode();

    // With the flag set, the redirect is a fixed Custom Tabs scheme that does not depend on the
    // host app. Otherwise it is the package name plus "://mocaa". login and refreshAccessToken
    // read the same flag to open the matching kind of page.
    if (MocaaSDK.getSdk().getConfig().getWelbelorThirdparty()) {
      redirectUri = "com.welbelor.mocaa.customtabs://mocaa";
    } else {
      redirectUri = activity.getPackageName() + "://mocaa";
    }
  }

  @Override
  public void login(final Activity activity, final MocaaListener.LoginResultListener listener) {
    // Stored before branching so that every asynchronous path below reports to this listener.
    this.loginListener = listener;
    // 유효한 토큰이 있는 확인한다.

    if (!TextUtils.isEmpty(this.getAccessToken())) {
      // 토큰으로 유저 정보를 읽어와 콜백을 호출한다.
      this.fetchAccountInfo(activity);
    } else {
      // 토큰이 없거나 유효하지 않다면, refresh 토큰이 있는지 확인한다.
      if (TextUtils.isEmpty(this.getRefreshToken())) {
        // refresh 토큰도 없다면, 계정정보를 입력을 받아 토큰을 받는다.
        // thirdparty 설정에 따라 custom tabs 또는 인앱 브라우저 로그인을 진행 한다.
        if (MocaaSDK.getSdk().getConfig().getWelbelorThirdparty()) {
          this.startCustomTabsLogin(activity);
        } else {
          this.startInAppBrowserLogin(activity);
        }
      } else {
        // 리프레시 토큰이 있다면, 새로운 토큰을 갱신 한다.
        this.refreshAccessToken(activity);
      }
    }
  }

  @Override
  public void logout(final Activity activity, final MocaaListener.LogoutResultListener listener) {
    this.clearSession();
    this.clearAuthCookies(activity);
    // Only local tokens, user info and cookies are cleared before success is reported at once; no
    // request is made.
    listener.onResult(MocaaAuthResult.resultFromSuccess());
  }

  @Override
  public void disconnect(final Activity activity, final MocaaListener.DisconnectResultListener listener) {
    this.clearSession();
    this.clearAuthCookies(activity);
    // Same local clearing as logout, reported through the disconnect listener.
    listener.onResult(MocaaAuthResult.resultFromSuccess());
  }

  /** Whether a returned state is the one that this provider's last sign-in sent. */
  private boolean isOwnState(final String state) {
    // A result that arrives before any authorize URL was built, or without a state, does not
    // match.
    return this.authState != null && this.authState.equals(state);
  }

  @Override
  public void onActivityResult(final Activity activity, final int requestCode, final int resultCode,
      final Intent intent) {

    // Results with any other request code are ignored.
    switch (requestCode) {
      case KoreaAuthProvider.RC_MOCAA:
        if (Activity.RESULT_OK == resultCode) { // RESULT_OK 로 인증 코드가 전달 됨.
          final String auth_code = intent.getStringExtra("code");
          // The result intent is checked first. A non-empty code with the latest state is
          // exchanged, and the break skips both the parentIntent check and the cancel report.
          if (!TextUtils.isEmpty(auth_code) && this.isOwnState(intent.getStringExtra("state"))) {
            this.exchangeAuthCode(activity, auth_code);
            break;
          }
        }

        // custom tabs 로그인은 parentIntent 로 코드가 전달 된다.
        if (parentIntent != null && parentIntent.hasExtra("code")) {
          // The same two checks apply here. A code left in parentIntent by an earlier launch fails
          // the state check once a newer URL has replaced authState.
          String auth_code = parentIntent.getStringExtra("code");
          if (!TextUtils.isEmpty(auth_code) && this.isOwnState(parentIntent.getStringExtra("state"))) {
            this.exchangeAuthCode(activity, auth_code);
            break;
          }
        }

        // Reached when neither source gives a non-empty code with the latest state, and reported
        // as a cancel.
        this.loginListener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_CANCEL), null, null,
            null);
        break;
    }
  }

  /**
   * Nothing to refresh for this provider.
   */
  @Override
  public void updateStatus(final Activity activity) {
  }

  @Override
  public String getPartnerCode() {
    return KoreaAuthProvider.PARTNER_CODE;
  }

  @Override
  public String getToken(final Context context) {
    // Returns a new string equal to the current access token, or an empty one if the token is
    // missing or expired. No refresh is attempted.
    return new StringBuilder().append(this.getAccessToken()).toString();
  }

}

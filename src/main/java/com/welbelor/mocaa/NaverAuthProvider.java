/*
 * Logs in through the Naver OAuth library and then fetches the user's XML profile to fill in ID,
 * email and display name. initialize must run first: it rejects an empty client ID, secret, app
 * name or callback URL with a RuntimeException and initialises the OAuth singleton. Login reuses a
 * stored access token when there is one, otherwise it opens the library's login activity, and both
 * paths end in the profile request. Status is derived from the stored tokens: an access token
 * gives Authenticated, a refresh token alone gives Expired, and neither gives Initialized.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NaverAuthProvider extends AuthBase {

    private OAuthLogin oauthLogin;
    private final String clientId;
    private final String clientSecret;
    private final String clientName;
    private final String callbackUrl;

    public NaverAuthProvider(String consumerKey, String consumerSecret, String appName, String callbackUrl) {
        this.clientId = consumerKey;
        this.clientSecret = consumerSecret;
        this.clientName = appName;
        this.callbackUrl = callbackUrl;

        this.oauthLogin = OAuthLogin.getInstance();
        this.oauthLogin.setMarketLinkWorking(false);
    }

    /**
     * Sends the stored access token to the profile endpoint with an empty body, then reports the
     * outcome to the listener.
     */
    private void requestUserProfile(final Activity activity, final MocaaListener.LoginResultListener listener) {
        String token = this.oauthLogin.getAccessToken(activity);
        try {
            HttpURLConnection connection = ConnectionFactory.createConnectionForOAuthApi("https://apis.naver.com/nidlogin/nid/getUserProfile.xml", token);
            HttpRequestSender request = new HttpRequestSender();

            request.setIgnoreBodyCrypto(true);

            request.request(connection, "", new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int statusCode, String body, Exception error) {
                    // parseUserProfile alone decides success: any body that yields a non-empty id
                    // counts, and the status code and error are not examined here.
                    if(parseUserProfile(body)) {
                       setStatus(AuthStatus.Authenticated);
                       listener.onResult(MocaaAuthResult.resultFromSuccess(),
                                getUserId(),
                                getEmail(),
                                getDisplayName());
                    } else {
                       // Reached when the body cannot be parsed or has no id; the status is left
                       // unchanged.
                       listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_INVALID_USERINFO), null, null, null);
                    }
                }
            });
        } catch(Exception e) {
            // Covers failures while building or sending the request, such as connection setup
            // errors.
            listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, e), null, null, null);
        }
    }

    /**
     * Walks the XML events while remembering the current start tag name. Text under email, id or
     * nickname (matched without case) is captured. For example, <id>abc</id> gives START_TAG with
     * tag "id", TEXT "abc" stored as id, then END_TAG clears tag. A later repeat of a tag
     * overwrites the earlier value. Returns true only when an id was found.
     */
    private boolean parseUserProfile(String xml) {
        String id = null;
        String email = null;
        String name = null;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);

            XmlPullParser xpp = parserFactory.newPullParser();
            xpp.setInput(new StringReader(xml));

            int eventType = xpp.getEventType();
            String tag = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = xpp.getName();
                        break;
                    case XmlPullParser.TEXT:
                        String strBuff = xpp.getText();
                        if(!TextUtils.isEmpty(tag)) {
                            if(tag.equalsIgnoreCase("email")) {
                                email = strBuff;
                            } else if(tag.equalsIgnoreCase("id")) {
                                id = strBuff;
                            } else if(tag.equalsIgnoreCase("nickname")) {
                                name = strBuff;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Clearing the tag keeps whitespace text between elements from being taken
                        // as the previous element's value.
                        tag = "";
                        break;
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // On any parse failure the method returns before the setters run, so previously stored
            // user info is kept.
            Logger.logError(TAG, e.getLocalizedMessage());
            return false;
        } catch (IOException e) {
            Logger.logError(TAG, e.getLocalizedMessage());
            return false;
        } catch (Exception e) {
            Logger.logError(TAG, e.getLocalizedMessage());
            return false;
        }

        // Runs even when email or nickname were missing, so those fields can be set to null.
        setUserId(id);
        setEmail(email);
        setDisplayName(name);

        return !TextUtils.isEmpty(id);
    }

    @Override
    public void disconnect(final Activity activity, final MocaaListener.DisconnectResultListener listener) {
        try {
            // The library's logout and token deletion run in doInBackground, off the main thread;
            // onPostExecute then clears the user info and updates the status on the main thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    oauthLogin.logoutAndDeleteToken(activity);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    clearUserInfo();
                    updateStatus(activity);
                    // Success is reported whatever the token deletion did.
                    listener.onResult(MocaaAuthResult.resultFromSuccess());
                }
            }.execute();

        } catch(Exception e) {
            // Only covers exceptions raised while creating or starting the AsyncTask, not failures
            // inside the background work.
            listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, e));
        }
    }

    @Override
    public String getPartnerCode() {
        return "PTN003";
    }

    @Override
    public String getToken(Context activity) {
        // String concatenation turns a null token into the text "null", so this never returns
        // null.
        return "" + oauthLogin.getAccessToken(activity);
    }

    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);
        setAuthType(LoginProviderType.NAVER);
        if(TextUtils.isEmpty(this.clientId) ||
                TextUtils.isEmpty(this.clientSecret) ||
                TextUtils.isEmpty(this.clientName) ||
                TextUtils.isEmpty(this.callbackUrl)) {

            // The auth type is already set by this point, but the OAuth library is left
            // uninitialised.
            throw new RuntimeException("Naver Auth Config is empty");
        }

        oauthLogin.init(activity, clientId, clientSecret, clientName);

        updateStatus(activity);
    }

    @Override
    public void login(final Activity activity, final MocaaListener.LoginResultListener listener) {
        // 이미 Login으로 활성화 상태의 토큰이 있는 경우 팝업 창 뛸 필요가 없다.
        String token = oauthLogin.getAccessToken(activity);
        // An empty or missing stored token opens the login activity; otherwise the profile is
        // fetched straight away with the existing token.
        if(TextUtils.isEmpty(token)) {
            oauthLogin.startOauthLoginActivity(activity, new OAuthLoginHandler() {
                @Override
                public void run(boolean success) {
                    if (success) {
                        requestUserProfile(activity, listener);
                    } else {
                        OAuthErrorCode error = oauthLogin.getLastErrorCode(activity);
                        // A user cancel maps to SDK_3RDPARTY_AUTH_CANCEL; every other library
                        // error maps to SDK_3RDPARTY_AUTH_FAILED with the library's error
                        // description.
                        if(OAuthErrorCode.CLIENT_USER_CANCEL == error){
                            listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_CANCEL), null, null, null);
                        } else {
                            String errorDesc = oauthLogin.getLastErrorDesc(activity);
                            listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, errorDesc), null, null, null);
                        }
                    }
                }
            });
        } else {
            requestUserProfile(activity, listener);
        }
    }

    @Override
    public void logout(final Activity activity, final MocaaListener.LogoutResultListener listener) {
        //네트워크 상태 여부와 상관없이 accesstoken 는 제거하고 UI를 업데이트 한다.
        oauthLogin.logout(activity);
        clearUserInfo();
        updateStatus(activity);
        // Always reports success, since the local logout has no failure path here.
        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    @Override
    public void release() {
        // Every other method dereferences oauthLogin, so none of them may be called after release.
        super.release();

        // Release All OAuthLogin Resources.
        this.oauthLogin = null;
    }

    /**
     * Checks the access token before the refresh token, so a stored access token gives
     * Authenticated even when a refresh token also exists.
     */
    @Override
    public void updateStatus(Activity activity) {
        // Simple Logic. No async;
        if(oauthLogin.getAccessToken(activity) != null) {
            setStatus(AuthStatus.Authenticated);
        } else if(oauthLogin.getRefreshToken(activity) != null) {
            setStatus(AuthStatus.Expired);
        } else {
            setStatus(AuthStatus.Initialized);
        }
    }
}

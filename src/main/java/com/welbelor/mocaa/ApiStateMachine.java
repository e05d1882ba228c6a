/*
 * Runs an API request as a chain of states: each setStatus call that changes the state at once
 * runs that state's handler through advance. The default path is prepare, the token check, an
 * optional token renewal and update, the API call, and then onCallback after the session time is
 * saved. Subclasses override prepare, callApi, onCallback and onHttpResult, and move the chain
 * forward from their own callbacks; in this class callApi, onCallback and onHttpResult do nothing.
 * The token comes from the SDK's auth manager, and tokenRetryCount limits how many times one
 * instance renews it.
 */
package com.welbelor.mocaa;

import com.welbelor.mocaa.client.LoginProviderType;

import java.net.HttpURLConnection;

public class ApiStateMachine
{
    enum CallStatus
    {
        STATUS_NONE,
        STATUS_PREV_APICALL,
        STATUS_NEED_ACCESSTOKEN,
        STATUS_UPDATE_NEW_ACCESSTOKEN,
        STATUS_APICALL,
        STATUS_POST_APICALL,
        STATUS_CALLBACK
    };

    /**
     * Starts at STATUS_PREV_APICALL, so request() begins with prepare(). Nothing here resets it,
     * so a later request() picks up from whatever state the chain stopped in.
     */
    private CallStatus status = CallStatus.STATUS_PREV_APICALL;
    /**
     * Goes up by one for each successful renewal in ensureAccessToken and is never reset, so it
     * counts across every pass this instance makes through the token states.
     */
    private int tokenRetryCount = 0;

    protected ApiStateMachine() { super(); }

    /**
     * Records the time only when both the SDK and its config are present.
     */
    private void saveSessionTime()
    {
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        if (sdk != null && sdk.getConfig() != null) {
            sdk.getConfig().setLastSentSessionTime(System.currentTimeMillis());
        }
    }

    /**
     * By default there is no setup; the chain goes straight to the token check.
     */
    protected void prepare()
    {
        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
    }

    protected void onHttpResult(int resultCode, String body, Exception error)
    {
    }

    /**
     * Setting the state it already holds does nothing, so a handler cannot be run again this way.
     * A real change calls advance synchronously, so the next handler runs on the caller's stack,
     * often inside a network callback.
     */
    protected void setStatus(CallStatus newStatus)
    {
        if (newStatus != this.status) {
            this.status = newStatus;
            advance();
        }
    }

    protected void callApi()
    {
    }

    protected void onCallback()
    {
    }

    /**
     * Maps each listed login provider type to a fixed lowercase code. Any type not listed gets the
     * empty string.
     */
    public String changeMAPIAuth(LoginProviderType type) {
        String result = "";
        switch(type) {
            case WELBELOR:
                result = "webzencokr";
                break;
            case FACEBOOK:
                result = "facebook";
                break;
            case NAVER:
                result = "naver";
                break;
            case GOOGLE:
                result = "google";
                break;
            case TWITTER:
                result = "twitter";
                break;
            case GUEST:
                result = "guest";
                break;
            case WELBELOR_GLOBAL:
                result = "webzencom";
                break;
            case GOOGLE_PLAY_GAME_SERVICES:
                result = "pgs";
                break;
        }
        return result;
    }

    protected CallStatus getStatus()
    {
        return this.status;
    }

    protected AccessTokenManager getTokenManager()
    {
        return MocaaSDK.getSdk().getAuthManager();
    }

    /**
     * With a valid token the chain goes straight to the API call. Otherwise a new token is
     * requested; success, meaning HTTP 200 plus a valid token, raises the count and moves to the
     * update step, while failure goes to onHttpResult. For example, the count reads 0, 1 and 2 at
     * the first three renewals and ends at 3, so a fourth entry without a valid token sees 3 > 2
     * and gives up.
     */
    protected void ensureAccessToken()
    {
        if (getTokenManager().isValidAccessToken()) {
            setStatus(CallStatus.STATUS_APICALL);
        } else if (tokenRetryCount > 2) {
            onTokenRetryExhausted();
        } else {
            getTokenManager().requestNewAccessToken(new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int resultCode, String body, Exception error) {
                    if (HttpURLConnection.HTTP_OK == resultCode && getTokenManager().isValidAccessToken()) {
                        tokenRetryCount++;
                        setStatus(CallStatus.STATUS_UPDATE_NEW_ACCESSTOKEN);
                    }
                    else {
                        onHttpResult(resultCode, body, error);
                    }
                }
            });
        }
    }

    /**
     * Only HTTP 200 moves on to the API call. Any other result is passed to onHttpResult and the
     * chain stops there.
     */
    protected void updateAccessToken()
    {
        getTokenManager().requestUpdateAccessToken(new HttpRequestSender.ResultCallback() {
            @Override
            public void onRequestResult(int resultCode, String body, Exception error) {
                if (HttpURLConnection.HTTP_OK == resultCode)
                    setStatus(CallStatus.STATUS_APICALL);
                else
                    onHttpResult(resultCode, body, error);
            }
        });
    }

    /**
     * Moves straight from STATUS_POST_APICALL to STATUS_CALLBACK.
     */
    protected void postApi()
    {
        setStatus(CallStatus.STATUS_CALLBACK);
    }

    /**
     * Reached when the API still answers 401 after the token was renewed three times. The 401 goes
     * to onHttpResult, as a failed token step does.
     */
    protected void onTokenRetryExhausted()
    {
        onHttpResult(HttpURLConnection.HTTP_UNAUTHORIZED, null, null);
    }

    /**
     * Runs the handler for the current state. STATUS_NONE has no case, so it reaches default and
     * throws. For STATUS_CALLBACK the session time is saved before onCallback runs.
     */
    protected void advance()
    {
        CallStatus status = getStatus();
        switch (status) {
            case STATUS_PREV_APICALL:
                prepare();
                break;

            case STATUS_NEED_ACCESSTOKEN:
                ensureAccessToken();
                break;

            case STATUS_UPDATE_NEW_ACCESSTOKEN:
                updateAccessToken();
                break;

            case STATUS_APICALL:
                callApi();
                break;

            case STATUS_POST_APICALL:
                postApi();
                break;

            case STATUS_CALLBACK:
                saveSessionTime();
                onCallback();
                break;

            default:
                throw new RuntimeException();
        }
    }

    public void request()
    {
        advance();
    }
}

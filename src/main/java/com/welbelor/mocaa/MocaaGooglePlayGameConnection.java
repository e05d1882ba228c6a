/*
 * Connects the app to Google Play Games Services through a single shared GoogleApiClient and
 * drives a chained sign-in: signIn connects the client, onConnected reads the app, player, email
 * and display name, then an optional OAuth token request, a server auth code request and finally
 * the server sign-in call. Each chain reports once through the stored listener, which
 * notifyResultListener clears before calling. Connection failures with a resolution open a system
 * screen whose outcome comes back through onActivityResult, which the host activity must forward.
 * Sign-out calls the server and then release, and the achievement and leaderboard helpers act only
 * while the client is connected.
 */
package com.welbelor.mocaa;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.welbelor.mocaa.client.GetPlayGameServiceType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements the client's connection callbacks itself, so the builder in signIn passes this for
 * both listener roles.
 */
public class MocaaGooglePlayGameConnection implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private static String TAG = Logger.ApiModule.MocaaPGS.toString();

    /**
     * Request codes matched in onActivityResult; results only arrive there if the host activity
     * forwards its own onActivityResult calls with the same codes.
     */
    private final static int REQUEST_CODE_RESOLVE_ERR = 2141;
    private final static int REQUEST_ACHIEVEMENTS     = 2142;
    private final static int REQUEST_LEADERBOARD      = 2143;

    /**
     * Set while a resolution screen is showing so that further onConnectionFailed calls do not
     * start a second one; reset by the activity result, by a failed send and by
     * clearReferenceInfo.
     */
    private boolean              mResolvingError;
    /**
     * Chooses the path after connecting: true fetches an OAuth access token before the server auth
     * code, false goes straight to the auth code.
     */
    private boolean				 mIsLoginMode     = false;
    /**
     * Listener and activity for the request in progress; both are dropped by clearReferenceInfo,
     * so each listener receives at most one result through notifyResultListener.
     */
    private MocaaListener.ApiListener mListener = null;
    private Activity             mActivity = null;
    private GoogleApiClient      mGoogleApiClient;

    private String mAppId        = "";
    private String mPartnerId    = "";
    /**
     * Holds the OAuth token from requestAccessToken, or the literal "Empty" when none was
     * obtained; onConnected resets it to an empty string.
     */
    private String mPartnerToken = "";
    private String mPlayerId     = "";
    private String mEmail        = "";
    private String mDisplayName  = "";
    private String mAuthCode     = "";

    /**
     * Set by initialize and passed to the server auth code request, so initialize has to run
     * before a sign-in reaches that step.
     */
    private String mOAuthClientId = "";

    /**
     * The JVM initializes this holder class the first time getInstance reads it, so one instance
     * is created lazily without explicit locking.
     */
    private static class Singleton {
        private static final MocaaGooglePlayGameConnection instance = new MocaaGooglePlayGameConnection();
    }

    private MocaaGooglePlayGameConnection() {

    }

    public static MocaaGooglePlayGameConnection getInstance()
    {
        return Singleton.instance;
    }


    GoogleApiClient getGoogleApiClient() { return mGoogleApiClient; }
    public String   getAccessToken() { return mPartnerToken; }

    public void initialize(String oauthClientId) {
        mOAuthClientId = oauthClientId;
    }

    /**
     * Shows Google Play Services' own error dialog for a non-success availability code; the
     * request code 0 and the empty cancel listener mean its outcome is not handled here.
     */
    private void alertGooglePlusService(int errorCode, Activity activity)
    {
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, 0, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog)
            {
            }
        });

        dialog.show();
    }

    /**
     * Loads achievements on a background thread and delivers them on the main thread through the
     * given listener.
     */
    private class LoadAchievementsTask extends AsyncTask<Void, Void, Achievements.LoadAchievementsResult> {
        MocaaListener.LoadAchievementsListener listener;
        Activity activity;

        LoadAchievementsTask(Activity activity, MocaaListener.LoadAchievementsListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        protected Achievements.LoadAchievementsResult doInBackground(Void... params) {
            // The true argument asks for a fresh load rather than cached data; await blocks this
            // worker thread for at most 10 seconds.
            PendingResult<Achievements.LoadAchievementsResult> pendingResult = Games.Achievements
                    .load(mGoogleApiClient, true);

            Achievements.LoadAchievementsResult results = pendingResult.await(10, TimeUnit.SECONDS);
            return results;
        }

        @Override
        protected void onPostExecute(Achievements.LoadAchievementsResult result) {
            com.google.android.gms.common.api.Status status = result.getStatus();

            // On a failed status the result is released and the listener gets an error with an
            // empty list, so callers never receive null.
            if (!status.isSuccess()) {
                result.release();

                MocaaResult mocaaResult = MocaaResult.resultFromError(MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, status.getStatusMessage()+" : "+status.toString());

                if( listener != null ) {
                    listener.onResult( mocaaResult, new ArrayList<Achievement>() );
                }
            }
            else {
                // Copies each achievement out of the buffer into a list sized to the buffer's
                // count.
                AchievementBuffer buffer = result.getAchievements();
                ArrayList<Achievement> list = new ArrayList<Achievement>( buffer.getCount() );

                for(Achievement a : buffer) {
                    list.add(a);
                }

                if( listener != null ) {
                    listener.onResult( MocaaResult.Success,  list);
                }
            }
        }
    }

    /**
     * Runs the task without checking the connection; any outcome arrives only through the
     * listener.
     */
    void loadAchievements(Activity activity, MocaaListener.LoadAchievementsListener listener) {
        new LoadAchievementsTask(activity, listener).execute();
    }

    /**
     * Opens the Play Games achievements screen; with no client or no connection it only logs an
     * error.
     */
    void displayAchievements(Activity activity) {
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
            activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
        }
        else if(mGoogleApiClient == null) {
            Logger.logError(TAG, "displayAchievements: GoogleApiClient is null");
        }
        else if(!mGoogleApiClient.isConnected()) {
            Logger.logError( TAG, "displayAchievements: GoogleApiClient is not connected");
        }
    }

    /**
     * Fire-and-forget increment: the pending result is not awaited, so failures are not reported
     * to the caller.
     */
    void incrementAchievement(final String achievementId, final int numSteps)
    {
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Achievements.increment(mGoogleApiClient, achievementId, numSteps);
            Logger.logDebug(TAG, "incrementAchievement: achievementId:"+achievementId+", numSteps:"+numSteps);
        }
        else if(mGoogleApiClient == null) {
            Logger.logError(TAG, "incrementAchievement: GoogleApiClient is null");
        }
        else if(!mGoogleApiClient.isConnected()) {
            Logger.logError( TAG, "incrementAchievement: GoogleApiClient is not connected");
        }
    }

    /**
     * Fire-and-forget unlock, with the same connection checks and logging as incrementAchievement.
     */
    void unlockAchievement(final String achievementId)
    {
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Achievements.unlock(mGoogleApiClient, achievementId);
            Logger.logDebug(TAG, "unlockAchievement: achievementId:"+achievementId);
        }
        else if(mGoogleApiClient == null) {
            Logger.logError(TAG, "unlockAchievement: GoogleApiClient is null");
        }
        else if(!mGoogleApiClient.isConnected()) {
            Logger.logError( TAG, "unlockAchievement: GoogleApiClient is not connected");
        }
    }

    /**
     * Opens the screen for one leaderboard; its result returns under REQUEST_LEADERBOARD.
     */
    void displayLeaderboard(Activity activity, String leaderboardId) {
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Intent intent = Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderboardId);
            activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
        }
        else if(mGoogleApiClient == null) {
            Logger.logError(TAG, "displayLeaderboard: GoogleApiClient is null");
        }
        else if(!mGoogleApiClient.isConnected()) {
            Logger.logError( TAG, "displayLeaderboard: GoogleApiClient is not connected");
        }
    }

    /**
     * Submits the score without waiting for the result; when not connected the score is only
     * logged as an error and not kept.
     */
    void submitLeaderboardScore(final String leaderboardId, final long score)
    {
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardId, score);
            Logger.logDebug(TAG, "submitLeaderboardScore: leaderboardId:"+leaderboardId+", score:"+score);
        }
        else if(mGoogleApiClient == null) {
            Logger.logError(TAG, "submitLeaderboardScore: GoogleApiClient is null");
        }
        else if(!mGoogleApiClient.isConnected()) {
            Logger.logError( TAG, "submitLeaderboardScore: GoogleApiClient is not connected");
        }
    }

    /**
     * Resets the identity and token fields; mEmail is left as is and is overwritten on the next
     * onConnected.
     */
    private void clearConnectionInfo()
    {
        mAppId        = "";
        mPartnerId    = "";
        mPartnerToken = "";
        mPlayerId     = "";
        mDisplayName  = "";
        mAuthCode     = "";
    }

    private void clearReferenceInfo()
    {
        mActivity      = null;
        mListener      = null;
        mResolvingError = false;
    }

    /**
     * Takes a copy of the listener and clears references before calling it, so a listener that
     * starts a new signIn from inside its callback keeps its newly stored listener and activity.
     */
    private void notifyResultListener( int errorCode, Object resultDetail ) {
        MocaaListener.ApiListener listener = mListener;

        clearReferenceInfo();

        if( listener != null ) {
            MocaaApiResult retResult = MocaaApiResult.resultFromError(errorCode, resultDetail);
            listener.onResult(retResult);
        }
    }

    /**
     * Same order as the error overload, for a result that already exists.
     */
    private void notifyResultListener(MocaaApiResult result) {
        MocaaListener.ApiListener listener = mListener;

        clearReferenceInfo();

        if( listener != null ) {
            listener.onResult(result);
        }
    }

    /**
     * These three helpers record the Play Games usage state in the SDK config: Using, UserCanceled
     * or NotUsing.
     */
    private void saveLoginToConfig(){
        MocaaSDK.getSdk().getConfig().setPlayGameServiceType(GetPlayGameServiceType.Using);
    }

    private void saveUserCanceledToConfig(){
        MocaaSDK.getSdk().getConfig().setPlayGameServiceType(GetPlayGameServiceType.UserCanceled);
    }

    private void removeLoginToConfig(){
        MocaaSDK.getSdk().getConfig().setPlayGameServiceType(GetPlayGameServiceType.NotUsing);
    }

    /**
     * First step of the login-mode chain; the token is fetched for the account named by mEmail and
     * the chain always moves on to requestGameAuthCode.
     */
    private void requestAccessToken()
    {
        new AsyncTask<Void,Void,String>() {
            Exception innerRaisedException;

            @Override
            protected String doInBackground(Void... params)
            {
                String accessToken = "";
                try {
                    // mEmail comes from onConnected and may be an empty string when the account
                    // name could not be read, in which case getToken fails and the exception is
                    // logged.
                    Account account = new Account(mEmail, "com.google");
                    accessToken = GoogleAuthUtil.getToken(mActivity, account, "oauth2:profile");
                }
                catch( Exception e ) {
                    Logger.logError( TAG, e.getLocalizedMessage() );
                    innerRaisedException = e;
                }
                return accessToken;
            }

            @Override
            protected void onPostExecute(String result)
            {
                // An empty token, from an exception or an empty return, is stored as the text
                // "Empty" rather than an empty string.
                if(android.text.TextUtils.isEmpty(result))
                    result = "Empty";

                mPartnerToken = result;

                requestGameAuthCode();
            }
        }.execute();
    }

    /**
     * Fetches a one-time server auth code for mOAuthClientId and then always continues to the
     * server sign-in.
     */
    private void requestGameAuthCode()
    {
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params)
            {
                // await has no timeout here, so this worker thread blocks until the request
                // finishes; a failed status yields an empty code that is still sent to the server.
                Games.GetServerAuthCodeResult gameAuthCodeResult = Games.getGamesServerAuthCode(mGoogleApiClient, mOAuthClientId).await();
                if(gameAuthCodeResult.getStatus().isSuccess()){
                    return gameAuthCodeResult.getCode();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result)
            {
                mAuthCode = result;
                requestSignInApi();
            }
        }.execute();
    }

    /**
     * Sends the collected app id, player ids, token and auth code to the server and ends the
     * sign-in chain.
     */
    private void requestSignInApi()
    {
        ApiStateMachine signInRequest = PlayGameRequestFactory.makePlayGameSignInRequest(mActivity, mAppId, mPartnerId, mPartnerToken, mPlayerId, mAuthCode, new MocaaListener.ApiListener() {

            @Override
            public void onResult(MocaaApiResult result)
            {
                // Success means both a successful call and a server code of NO_ERROR; anything
                // else gets empty email and display name in the response.
                boolean isSuccessResult = result.isSuccess() && (result.getServerReturnCode() == MocaaError.NO_ERROR);
                JSONObject details = result.getResponse();
                try
                {
                    // The config is set to Using before the result is inspected, and a null
                    // response makes put throw, which is logged and the listener is still
                    // notified.
                    saveLoginToConfig();
                    details.put("email", (isSuccessResult && mEmail!=null) ? mEmail : "");
                    details.put("display_name", (isSuccessResult && mDisplayName!=null) ? mDisplayName : "");
                }
                catch (Exception e)
                {
                    Logger.logError( TAG, e.toString() );
                }

                notifyResultListener(result);
            }
        } );

        signInRequest.request();
    }

    /**
     * Server-side sign-out; the listener is notified first, the config becomes NotUsing only on
     * success, and release then drops the client and all stored state.
     */
    private void requestSignOutApi()
    {
        ApiStateMachine signOutRequest = PlayGameRequestFactory.makePlayGameSignOutRequest(mActivity, mAppId, mPartnerId, mPlayerId, new MocaaListener.ApiListener() {

            @Override
            public void onResult(MocaaApiResult result)
            {
                notifyResultListener(result);
                if(result.isSuccess() && (result.getServerReturnCode() == MocaaError.NO_ERROR)){
                    removeLoginToConfig();
                }
                release();
            }
        } );

        signOutRequest.request();
    }

    /**
     * Routes results from the screens this class starts, the resolution flow and the achievement
     * and leaderboard screens, back into the connection logic.
     */
    public void onActivityResult( Activity activity, int requestCode, int resultCode, Intent data )
    {
        if( REQUEST_CODE_RESOLVE_ERR == requestCode )
        {
            mResolvingError = false;
            if( resultCode == Activity.RESULT_OK )
            {
                // Reconnects after a successful resolution only if no connection is in progress or
                // established, so a second connect is not issued.
                if( mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected() )
                {
                    mGoogleApiClient.connect();
                }
            }
            else if( resultCode == Activity.RESULT_CANCELED ) {
                // A cancelled resolution is recorded as UserCanceled in the config before the
                // listener gets SDK_GOOGLE_PGS_CONNECTION_CANCEL.
                saveUserCanceledToConfig();
                notifyResultListener(MocaaError.SDK_GOOGLE_PGS_CONNECTION_CANCEL, "Activity.RESULT_CANCELED");
            }
            else {
                notifyResultListener(MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, "PGS Client connect fail");
            }
        }
        else if( REQUEST_ACHIEVEMENTS == requestCode || REQUEST_LEADERBOARD == requestCode )
        {
            // On result code 10001 from the achievements or leaderboard screen, the local client
            // is dropped and a server sign-out runs with a listener that only logs.
            if( resultCode == 10001 ) {
                // The client is disconnected and its reference nulled before requestSignOutApi(),
                // so release() at the end of sign-out finds no client to disconnect.
                if( mGoogleApiClient != null ) {
                    mGoogleApiClient.disconnect();
                }
                mGoogleApiClient = null;
                mListener = new MocaaListener.ApiListener() {
                    @Override
                    public void onResult(MocaaApiResult result) {
                        Logger.logDebug(TAG, result.toResultDescription());
                    }
                };
                mActivity = activity;
                requestSignOutApi();
            }
        }
    }

    public void onStart( Activity activity )
    {
    }

    public void onStop( Activity activity )
    {
    }

    /**
     * Reads the identity of the connected player; mPartnerId and mPlayerId both take the current
     * player id.
     */
    @Override
    public void onConnected(Bundle connectionHint)
    {
        try
        {
            String appId = Games.getAppId( mGoogleApiClient );
            String playerId = Games.Players.getCurrentPlayerId( mGoogleApiClient );

            mAppId = appId;
            mPartnerId = playerId;
            mPartnerToken = "";
            mPlayerId = playerId;
            try {
                // Failing to read the account name is tolerated and gives an empty email; any
                // other exception in this block ends the sign-in with SDK_INTERNAL_EXCEPTION.
                mEmail = Games.getCurrentAccountName(mGoogleApiClient);
            }
            catch (Exception e) {
                mEmail = "";
            }
            mDisplayName = Games.Players.getCurrentPlayer( mGoogleApiClient ).getName();

            // Login mode adds the access-token step; both paths end in requestSignInApi.
            if( mIsLoginMode )
            {
                requestAccessToken();
            }
            else
            {
                requestGameAuthCode();
            }
        }
        catch(Exception e)
        {
            notifyResultListener(MocaaError.SDK_INTERNAL_EXCEPTION, e);
        }
    }

    @Override
    public void onConnectionSuspended( int cause )
    {
    }

    /**
     * Called by the client when connect fails; while a resolution is already running, further
     * failures are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        if( !mResolvingError )
        {
            if( result.hasResolution() )
            {
                try
                {
                    mResolvingError = true;
                    result.startResolutionForResult( mActivity, REQUEST_CODE_RESOLVE_ERR );
                }
                catch( IntentSender.SendIntentException e )
                {
                    // If the resolution intent cannot be sent, the client retries the connection.
                    // No resolution is showing, so a repeated failure is handled again.
                    mResolvingError = false;
                    mGoogleApiClient.connect();
                }
            }
            else
            {
                // Without a resolution the listener gets code -1 with the error code appended,
                // e.g. error code 4 gives "Game Service Client can not connect / ErrorCode:4".
                String desc = "Game Service Client can not connect" + String.format(" / ErrorCode:%d", result.getErrorCode());
                notifyResultListener(-1, desc );
            }
        }
    }

    /**
     * Entry point for sign-in; stores the mode, listener and activity for the callbacks that
     * follow and resets the resolution flag.
     */
    public void signIn( boolean isLoginMode, Activity activity, MocaaListener.ApiListener listener )
    {
        mIsLoginMode = isLoginMode;
        mListener = listener;
        mActivity = activity;

        mResolvingError = false;
        int code  = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // A missing or outdated Play Services only shows the dialog; the method still goes on to
        // build and connect the client.
        if( code != ConnectionResult.SUCCESS )
        {
            alertGooglePlusService(code, activity);
        }

        if( mGoogleApiClient == null || !mGoogleApiClient.isConnected() )
        {
            if( mGoogleApiClient == null )
            {
                // The client is built once and reused on later calls until release nulls it; it
                // asks for the games scope and the profile scope.
                mGoogleApiClient = new GoogleApiClient.Builder(activity, this, this)
                        .addApi(Games.API)
                        .addScope( Games.SCOPE_GAMES )
                        .addScope( new Scope( Scopes.PROFILE ) )
                        .build();
            }

            mGoogleApiClient.connect();
        }
        else
        {
            // An already connected client skips onConnected and starts at the token step, whatever
            // mIsLoginMode is, reusing the identity fields from the earlier connection.
            requestAccessToken();
        }
    }

    public boolean isConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    /**
     * Signs out locally and disconnects without calling the server or clearing stored fields; the
     * listener gets code 1 if the client was connected before the call and
     * SDK_3RDPARTY_AUTH_FAILED otherwise.
     */
    public void disconnect(Activity activity, MocaaListener.ApiListener listener)
    {
        // Captured before disconnecting, because isConnected is false afterwards.
        boolean connected = this.isConnected();
        try{
            if(this.isConnected()) {
                Games.signOut(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }
        }
        catch (Exception e) {

        }

        if(connected) {
            listener.onResult(MocaaApiResult.resultFromErrorCode(1));
        } else {
            listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED));
        }
    }

    /**
     * Signs out locally, then calls the server only when a player id is stored; with none, the
     * listener gets code 1 right away.
     */
    public void signOut(Activity activity, MocaaListener.ApiListener listener )
    {
        mListener = listener;
        mActivity = activity;

        try{
            if(this.isConnected()) {
                Games.signOut(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }
        }
        catch (Exception e) {}

        // mPlayerId is cleared only by release, so it still holds the id from the last onConnected
        // even after a local disconnect.
        if(!TextUtils.isEmpty(mPlayerId))
        {
            requestSignOutApi();
        }
        else{
            notifyResultListener(1, null);
        }
    }

    /**
     * Disconnects if needed, drops the client so the next signIn builds a new one, and clears
     * identity, token and request references.
     */
    public void release()
    {
        if( mGoogleApiClient != null )
        {
            if( mGoogleApiClient.isConnected() )
            {
                mGoogleApiClient.disconnect();
            }

            mGoogleApiClient = null;
        }

        clearConnectionInfo();
        clearReferenceInfo();
    }
}

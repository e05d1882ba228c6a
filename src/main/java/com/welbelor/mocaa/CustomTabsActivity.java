/*
 * Opens a login URL in a Chrome Custom Tab and passes the code and state query parameters of the
 * redirect back to the caller. The first instance (mOwn) reads kKEY_URL on resume, removes it, and
 * opens the tab, so its next resume looks for a result instead. A redirect to the custom scheme
 * reaches mOwn through onNewIntent, or arrives as another instance that copies the parameters into
 * mOwn's intent, restarts mOwn and finishes. When mOwn resumes without a URL, it writes the result
 * into the static parent intent, returns it with RESULT_OK, or cancels, and then finishes. Only
 * mOwn binds the Custom Tabs service and warms it up, and each stop unbinds it.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CustomTabsActivity extends Activity {

    private static final String TAG = Logger.ApiModule.MocaaInAppBrowser.toString();
    /**
     * Extra name for the URL to open. It is read once, then removed.
     */
    public static final String kKEY_URL = "kKEY_URL";
    /**
     * Static and set from outside. When it is set, a result found in mOwn's own launch URI is
     * written here instead of into setResult.
     */
    private static Intent mParentIntent = null;

    private final String PACKAGE_NAME_CHROME = "com.android.chrome";
    /**
     * Only URIs with this scheme yield results, compared after lowercasing the incoming scheme.
     */
    private final String FIXED_CUSTOM_SCHEME = "com.welbelor.mocaa.customtabs";
    /**
     * The first instance created in the process. Later instances see it non-null and act only as
     * relays, until that instance is destroyed.
     */
    private static CustomTabsActivity mOwn = null;
    private static boolean mChromeCustomTabsUsable = false;


    private boolean mReady = true;
    // Custom Tabs 관련
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mConnection;

    private void bindCustomTabsService(Activity activity) {
        // Binding is skipped only once a client has connected.
        if (mClient != null) return;

        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
                mClient = client;
                // warmup asks the browser to start its process early so the tab opens faster.
                mClient.warmup(0);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mClient = null;
            }
        };

        CustomTabsClient.bindCustomTabsService(activity, PACKAGE_NAME_CHROME, mConnection);
    }

    private HashMap<String, String> getResult(Intent intent) {
        HashMap<String, String> result = new HashMap<>();
        Uri uri = intent.getData();
        if (uri != null) {
            Logger.logDebug(CustomTabsActivity.TAG, "login result - " + uri.toString() + ": " + this);

            if (TextUtils.equals(uri.getScheme().toLowerCase(), FIXED_CUSTOM_SCHEME)) {
                Set<String> names = uri.getQueryParameterNames();
                for (String name : names) {
                    result.put(name, uri.getQueryParameter(name));
                }
            }
        }
        return result;
    }

    public static void setParentIntent(Intent intent) {
        mParentIntent = intent;
    }

    private void showLoginPage(Uri uri) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setToolbarColor(Color.argb(255, 220, 0, 0))
                .enableUrlBarHiding()
                .build();

        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        customTabsIntent.intent.setData(uri);

        // Chrome is pinned as the handler if it is among the candidates; otherwise the intent goes
        // to whatever handles it by default.
        List<ResolveInfo> candidateActivity = getPackageManager().queryIntentActivities(customTabsIntent.intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : candidateActivity) {
            if (TextUtils.equals(info.activityInfo.packageName, PACKAGE_NAME_CHROME)) {
                customTabsIntent.intent.setPackage(PACKAGE_NAME_CHROME);
                mChromeCustomTabsUsable = true;
            }
        }

        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(customTabsIntent.intent);
    }


    private void unbindCustomTabsService(Activity activity) {
        // Instances other than mOwn never bind, so for them this returns here.
        if (mConnection == null) return;
        activity.unbindService(mConnection);
        mClient = null;
        mConnection = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tabs);

        Logger.logDebug(CustomTabsActivity.TAG, "call onCreate(): " + this);
        // Only the first instance claims mOwn; later ones stay relays.
        if (mOwn == null) {
            mOwn = this;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logDebug(CustomTabsActivity.TAG, "call onDestroy(): " + this);
        if (this == mOwn) {
            mOwn = null;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.logDebug(CustomTabsActivity.TAG, "call onNewIntent(): " + this);
        // 결과값이 넘어온 경우, 임시 보관
        HashMap<String, String> result = getResult(intent);
        // The result is stashed on this activity's own intent because onResume, which follows,
        // reads from getIntent(). A redirect with no parameters still sets BypassResult false, and
        // hasExtra in onResume treats that as a returned result.
        if (result.size() > 0) {
            getIntent().putExtra("BypassResult", true);
            getIntent().putExtra("code", result.get("code"));
            getIntent().putExtra("state", result.get("state"));
        } else {
            getIntent().putExtra("BypassResult", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.logDebug(CustomTabsActivity.TAG, "call onPause(): " + this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug(CustomTabsActivity.TAG, "call onResume(): " + this);

        if (this == mOwn) {
            // 최상위인 경우
            String url = getIntent().getStringExtra(kKEY_URL);

            // Present only on the first resume, since it is removed before the tab opens.
            if (url != null) {
                // 내부 브라우저를 열지 않기 위해서 삭제
                getIntent().removeExtra(kKEY_URL);
                try {
                    // 아닌 경우에만. 최초 호출된 경우
                    showLoginPage(Uri.parse(url));
                    Logger.logDebug(CustomTabsActivity.TAG, "remove open url, show login page: " + this);
                } catch (Exception ex) {
                    Logger.logError(CustomTabsActivity.TAG, "exception on onResume: " + ex.getLocalizedMessage());
                    // If the tab cannot be launched, the caller gets RESULT_CANCELED.
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
            } else {
                HashMap<String, String> result = getResult(getIntent());

                // Priority order: a result in the launching URI itself, then a result stashed from
                // a redirect (BypassResult set at all: onNewIntent may mark it false after the relay
                // marked it true), otherwise cancelled. Every path finishes the activity.
                if (result.size() > 0) {
                    // On this path setResult is not called, so the result reaches the caller only
                    // through mParentIntent.
                    if (mParentIntent != null) {
                        mParentIntent.putExtra("code", result.get("code"));
                        mParentIntent.putExtra("state", result.get("state"));
                    }
                } else if (getIntent().hasExtra("BypassResult")) {
                    // code and state come from the extras stashed by onNewIntent or by a relay,
                    // and may be null when BypassResult is false.
                    Intent intent = new Intent();
                    intent.putExtra("code", getIntent().getStringExtra("code"));
                    intent.putExtra("state", getIntent().getStringExtra("state"));
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED, null);
                }
                finish();
            }
        } else {
            // 최상위가 아닌 경우
            HashMap<String, String> result = getResult(getIntent());
            if (result.size() > 0) {
                // This instance came from the redirect, so it copies the parameters onto mOwn's
                // intent, where mOwn's onResume looks for them.
                mOwn.getIntent().putExtra("BypassResult", true);
                mOwn.getIntent().putExtra("code", result.get("code"));
                mOwn.getIntent().putExtra("state", result.get("state"));
            } else {
                mOwn.getIntent().putExtra("BypassResult", false);
            }

            // The intent sent is mOwn's own, so its code and state extras survive the trip.
            // SINGLE_TOP aims to hand it to the existing mOwn through onNewIntent.
            mOwn.getIntent().setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mOwn.getIntent());
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logDebug(CustomTabsActivity.TAG, "call onStart(): " + this);

        // Only mOwn binds, matching the unbind in onStop, which does nothing when there is no
        // connection.
        if (this == mOwn)
            bindCustomTabsService(this);
    }

    @Override
    protected void onStop() {
        // Unbinding runs on every stop, so a later onStart binds again.
        unbindCustomTabsService(this);
        super.onStop();
        Logger.logDebug(CustomTabsActivity.TAG, "call onStop(): " + this);
    }
}

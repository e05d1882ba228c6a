package com.welbelor.mocaa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import android.net.Uri;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.mocaa.ui.InAppBrowserActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** Starts the stand-in server and initializes the SDK against it, as a game does. */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /** The stand-in server, reset, and the SDK as a new process has it. */
    public static PlatformServer server() {
        PlatformServer server = PlatformServer.start();
        server.reset();
        MocaaSDK.removeSdk();
        try {
            // The flag is static and outlives a core; a new process starts with it false.
            Field initialized = MocaaSdkCore.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            // The receiver is null because the field is static.
            initialized.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            // A renamed field fails setup here rather than leaving the flag set.
            throw new AssertionError(e);
        }
        return server;
    }

    /**
     * Only the service code differs between tests.
     */
    public static Bundle config(String serviceCode) {
        Bundle config = new Bundle();
        config.putString("CLIENT_ID", "mocaa-sample-client");
        config.putString("CLIENT_SECRET", "mocaa-sample-secret");
        config.putString("SERVICE_CODE", serviceCode);
        config.putString("SERVER_MODE", "SERVER_ALPHA");
        config.putString("STORE_TYPE", "playstore");
        return config;
    }

    /**
     * Ends a test: the requests still under way finish and answer while the SDK is there, so no
     * answer reaches the next test; then the SDK goes.
     */
    public static void finish() {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this counts down only after every
        // AsyncTask queued earlier has finished.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        // await keeps the main looper running meanwhile and fails after ten seconds.
        await(() -> queued.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Removed last, so those answers still find an SDK to reach.
        MocaaSDK.removeSdk();
    }

    /** Runs the main looper, where results arrive, until done says so; fails after ten seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result within ten seconds");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A login's answer: its result, and the user id and provider name it reports. */
    public static final class LoginOutcome {
        public MocaaApiResult result;
        public String userId;
        public String provider;
    }

    /**
     * Does not wait: the fields stay null until the main looper delivers the answer.
     */
    public static LoginOutcome listen(java.util.function.Consumer<MocaaListener.LoginApiListener> call) {
        LoginOutcome outcome = new LoginOutcome();
        call.accept((result, userId, provider) -> {
            outcome.result = result;
            outcome.userId = userId;
            outcome.provider = provider;
        });
        return outcome;
    }

    public static MocaaApiResult api(java.util.function.Consumer<MocaaListener.ApiListener> call) {
        // An array because the lambda cannot assign a local; a null result never ends the wait.
        MocaaApiResult[] result = new MocaaApiResult[1];
        call.accept(r -> result[0] = r);
        await(() -> result[0] != null);
        return result[0];
    }

    /**
     * Plays the user on a sign-in page of the stand-in server: posts the user name with the page's
     * hidden fields and answers where the page redirects to.
     */
    public static String signIn(String pageUrl, String postPath, String user) throws Exception {
        Uri page = Uri.parse(pageUrl);
        // User name first, then each query parameter of the page with its value encoded:
        // "...?client_id=c" and user "amy" post "user=amy&client_id=c".
        StringBuilder form = new StringBuilder("user=" + URLEncoder.encode(user, "UTF-8"));
        for (String name : page.getQueryParameterNames()) {
            form.append('&').append(name).append('=').append(URLEncoder.encode(page.getQueryParameter(name), "UTF-8"));
        }
        // The page's port and path are dropped: postPath goes to the host on the default HTTPS
        // port.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + page.getHost() + postPath).openConnection();
        // Not followed, so the 302 and its Location header can be read instead of the target being
        // loaded.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        if (connection.getResponseCode() != 302) {
            throw new AssertionError("sign-in page answered " + connection.getResponseCode());
        }
        return connection.getHeaderField("Location");
    }

    /** The portal's page in the in-app browser: the user signs in and the browser meets the redirect. */
    public static void signInOnPortalPage(Activity activity, String user) throws Exception {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, started).setup().get();
        String redirect = signIn(started.getStringExtra("kKEY_URL"), "/OAuth/Authorize", user);
        WebView webView = browser.findViewById(R.id.webContentView);
        // The WebView loads nothing under Robolectric, so the redirect is handed to its client
        // directly, as a page load would.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        // Robolectric hands back no activity result itself, so the browser's result goes to the
        // SDK by hand.
        MocaaSDK.onActivityResult(activity, 8797, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
    }

    /** The game's launcher activity, which a notification opens. */
    public static void addLauncher(Context context) {
        // With a MAIN and LAUNCHER filter, the package's launch intent resolves to this component.
        ComponentName launcher = new ComponentName(context.getPackageName(), Activity.class.getName());
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    public static final class InitResult {
        public MocaaResult result;
        public boolean maintenance;
        public String message;
    }

    public static InitResult initialize(Activity activity, Bundle config) {
        InitResult init = new InitResult();
        MocaaSDK.initialize(activity, config, (result, maintenance, message) -> {
            init.result = result;
            init.maintenance = maintenance;
            init.message = message;
        });
        await(() -> init.result != null);
        return init;
    }

    public static Activity initializedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InitResult init = initialize(activity, config("SVC0001"));
        if (!init.result.isSuccess()) {
            throw new AssertionError("initialize: " + init.result.toResultDescription());
        }
        return activity;
    }
}

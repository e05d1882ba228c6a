/*
 * Drives MocaaSDK from an activity. onCreate builds a config Bundle and calls initialize, and the
 * initialize callback starts a guest login only when initialize succeeded. Each lifecycle override
 * passes its event on to the SDK after the platform's own handling. The done flag is set on every
 * path that ends the flow, a failed initialize or any login answer, so an outside runner can poll
 * it.
 */
package sample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.client.LoginProviderType;

/**
 * A game's part: it forwards its lifecycle to MocaaSDK, initializes it with its config, then logs
 * in as a guest, printing each result.
 */
public class SampleActivity extends Activity {
    /**
     * Stays false until initialize fails or login answers; SampleHostApp polls it to know when to
     * stop waiting.
     */
    boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle config = new Bundle();
        config.putString("CLIENT_ID", "mocaa-sample-client");
        config.putString("CLIENT_SECRET", "mocaa-sample-secret");
        config.putString("SERVICE_CODE", "SVC0001");
        config.putString("SERVER_MODE", "SERVER_ALPHA");
        config.putString("STORE_TYPE", "playstore");

        // The callback reports a maintenance state and a message beside the result. Login is
        // chained inside it, so it never starts before initialize has answered.
        MocaaSDK.initialize(this, config, (result, maintenance, message) -> {
            System.out.println("initialize: " + result.toJSON() + ", maintenance " + maintenance + " " + message);
            if (!result.isSuccess()) {
                done = true;
                return;
            }
            MocaaSDK.login(this, LoginProviderType.GUEST, (loginResult, userNo, userId) -> {
                System.out.println("login GUEST: " + loginResult.toJSON() + ", user " + userNo + " " + userId);
                done = true;
            });
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        MocaaSDK.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MocaaSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MocaaSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MocaaSDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MocaaSDK.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MocaaSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MocaaSDK.onNewIntent(this, intent, null);
    }
}

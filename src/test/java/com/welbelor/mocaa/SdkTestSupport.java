package com.welbelor.mocaa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.welbelor.mocaa.result.MocaaResult;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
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
            initialized.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    public static Bundle config(String serviceCode) {
        Bundle config = new Bundle();
        config.putString("CLIENT_ID", "mocaa-sample-client");
        config.putString("CLIENT_SECRET", "mocaa-sample-secret");
        config.putString("SERVICE_CODE", serviceCode);
        config.putString("SERVER_MODE", "SERVER_ALPHA");
        config.putString("STORE_TYPE", "playstore");
        return config;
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

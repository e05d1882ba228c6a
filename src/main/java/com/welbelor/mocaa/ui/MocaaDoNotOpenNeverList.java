package com.welbelor.mocaa.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Popup URLs the user asked never to be shown again, kept across launches.
 */
public class MocaaDoNotOpenNeverList {
    private final SharedPreferences mPrefs;

    private MocaaDoNotOpenNeverList(Context context) {
        // The application context keeps the preferences from holding on to an activity. Each URL
        // is its own boolean key.
        mPrefs = context.getApplicationContext().getSharedPreferences("WZDoNotOpenNever", Context.MODE_PRIVATE);
    }

    /** The list as the context's app keeps it. */
    public static MocaaDoNotOpenNeverList getInstance(Context context) {
        // Returns a new object on every call; all of them share one preferences file.
        return new MocaaDoNotOpenNeverList(context);
    }

    public boolean containsURL(String url) {
        // A null or empty URL is never listed and never added.
        return !TextUtils.isEmpty(url) && mPrefs.getBoolean(url, false);
    }

    public void addURL(String url) {
        if (!TextUtils.isEmpty(url)) {
            // apply writes in the background, but later reads in this process see the value at
            // once.
            mPrefs.edit().putBoolean(url, true).apply();
        }
    }
}

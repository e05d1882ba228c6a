package com.welbelor.mocaa.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Popup URLs the user asked not to be shown again today. Each holds until the local day it was
 * added on ends.
 */
public class MocaaDoNotOpenTodayList {
    private final SharedPreferences mPrefs;

    private MocaaDoNotOpenTodayList(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("WZDoNotOpenToday", Context.MODE_PRIVATE);
    }

    /** The list as the context's app keeps it. */
    public static MocaaDoNotOpenTodayList getInstance(Context context) {
        return new MocaaDoNotOpenTodayList(context);
    }

    /**
     * The key is the local calendar day in the default time zone. Locale.US keeps the digits
     * ASCII, so keys written on different devices compare equal.
     */
    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public boolean containsURL(String url) {
        // An entry from an earlier day no longer matches, so it lapses without being removed. A
        // null or empty URL is never listed.
        return !TextUtils.isEmpty(url) && today().equals(mPrefs.getString(url, null));
    }

    public void addURL(String url) {
        if (!TextUtils.isEmpty(url)) {
            mPrefs.edit().putString(url, today()).apply();
        }
    }
}

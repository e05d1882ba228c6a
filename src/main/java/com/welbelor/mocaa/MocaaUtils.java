/*
 * Groups static helpers that share no state: app icon and drawable id lookup, joining and
 * splitting two strings around a fixed separator, a badge-count broadcast, keeping only digits and
 * dots, clearing WebView cookies for a domain, dp-to-pixel conversion, and a JSON summary of a
 * throwable.
 */
package com.welbelor.mocaa;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MocaaUtils {
    /**
     * Returns the application's icon resource id, or -1 when the package info cannot be found.
     */
    static int getAppIconId(Context context) {
        int iconRes = -1;
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
            iconRes = appInfo.icon;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) { }
        return iconRes;
    }

    static int getDrawableId(Context context, String name) {
        // getIdentifier returns 0 when no drawable has that name in this package.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id;
    }

    /**
     * Returns the text before the first separator: joinWithSeparator("a", "b") gives back "a".
     * Input with no separator comes back whole, an empty string gives "", and null throws.
     */
    static String getPartBeforeSeparator(String joined) {
        String[] tokens = joined.split("WMEOBCZAEAN");

        if (tokens == null || tokens.length == 0) {
            return "";
        }
        return tokens[0];
    }

    /**
     * The split helpers get back the original pair only when neither part contains the separator
     * text.
     */
    static String joinWithSeparator(String left, String right) {
        return left + "WMEOBCZAEAN" + right;
    }

    /**
     * Sends a broadcast carrying this package name, the given launcher class and the count; it has
     * no effect unless some receiver handles this action.
     */
    static void sendBadgeCount(Context context, String launcherClassName, int count)
    {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        String packageName = context.getPackageName();

        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", launcherClassName);
        intent.putExtra("badge_count", count);

        context.sendBroadcast(intent);
    }

    /**
     * Returns the second piece only, so "a", separator, "b", separator, "c" gives "b". split drops
     * trailing empty strings, so "a" followed by the separator has length 1 and returns "".
     */
    static String getPartAfterSeparator(String joined) {
        String[] tokens = joined.split("WMEOBCZAEAN");

        if (tokens.length <= 1) {
            return "";
        }
        return tokens[1];
    }

    /**
     * Keeps only the characters 0 to 9 and '.' in order, so "$1,234.50" becomes "1234.50". Null or
     * empty input gives "", and the result is not checked to be a valid number.
     */
    static String extractNumeric(String str)
    {
        if (TextUtils.isEmpty(str)) return "";

        StringBuilder result = new StringBuilder();
        for(int i = 0; i < str.length(); i++ ) {
            char ch = str.charAt(i);
            switch (ch) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '.':
                result.append(ch);
                break;
            }
        }
        return result.toString();
    }

    /**
     * Reads the cookie header for the domain and rewrites each cookie name with an empty value and
     * a fixed past expiry, then removes expired cookies. It syncs with cookie acceptance turned
     * off, then turns acceptance back on. Nothing happens when the domain has no cookies.
     */
    public static void clearCookieWithDomain(Context context, String domain)
    {
        CookieSyncManager csm = CookieSyncManager.createInstance(context);
        csm.sync();

        CookieManager cm = CookieManager.getInstance();
        String cookie = cm.getCookie(domain);

        if (cookie != null) {
            String[] cookies = cookie.split(";");

            for (String nameValue : cookies) {
                // The name is the first piece before '='. A bare "=" splits to an empty array, and
                // the length check skips it.
                String[] pair = nameValue.split("=");
                if (pair.length > 0) {
                    cm.setCookie(domain, pair[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
                }
            }

            cm.removeExpiredCookie();

            cm.setAcceptCookie(false);
            csm.sync();
            cm.setAcceptCookie(true);
        }
    }

    public static float dpToPixel(Context context, float dp)
    {
        // Scales by the screen density: 16 dp at density 2.0 gives 32.0 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    public static JSONObject exceptionToJson(Throwable t, Map<String, Object> params)
    {
        JSONObject exceptionJson = new JSONObject();

        try {
            exceptionJson.put("message", t.toString());

            JSONArray stackTrace = new JSONArray();
            // Math.min caps the frames at 10, and a throwable with no frames gives an empty array.
            for (int i = 0; i < Math.min(10, t.getStackTrace().length); i++) {
                stackTrace.put(t.getStackTrace()[i]);
            }
            exceptionJson.put("stack", stackTrace);

            if (params != null) {
                exceptionJson.put("params", params);
            }

            Throwable cause = t.getCause();
            if (cause != null) {
                exceptionJson.put("cause", cause.toString());

                JSONArray causeStackTrace = new JSONArray();
                for (int i = 0; i < Math.min(10, cause.getStackTrace().length); i++) {
                    causeStackTrace.put(cause.getStackTrace()[i]);
                }
                exceptionJson.put("cause_stack", causeStackTrace);
            }
        } catch (Exception e) { }

        return exceptionJson;
    }
}

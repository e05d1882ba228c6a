/*
 * Turns a push message's Bundle into the values needed to build and show a notification, and posts
 * a finished notification. parseParams checks the bundle and reads each field with a string or
 * integer default. It also resolves the sound URI, downloads the icon and image bitmaps, and
 * builds a PendingIntent that opens the app's launch activity with the push identifiers as extras.
 * When the app is in front, parseParams also sends the badge count. sendNotification posts a
 * Notification under GcmIntentService.NOTIFICATION_ID. One shared instance is reached through
 * getInstance.
 */
package com.welbelor.mocaa;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushNotificationManager {
    private static final String TAG = Logger.ApiModule.MocaaPush.toString();

    /**
     * The holder class is initialized only when getInstance first reads it, so the JVM creates the
     * single instance lazily and only once.
     */
    static class SingletonHolder {
        public static PushNotificationManager instance = new PushNotificationManager();
    }

    private PushNotificationManager() {
    }

    /**
     * A missing key gives null, which parseInt rejects just like non-numeric text, so both fall
     * back to the default. For example, "3" gives 3, while "x" or no value gives defaultInt.
     */
    private int parseIntOrDefault(Bundle bundle, String key, int defaultInt) {
        int result;
        try {
            result = Integer.parseInt(bundle.getString(key));
        } catch (Exception e) {
            result = defaultInt;
        }

        return result;
    }

    private Bitmap downloadBitmap(String urlString) {
        Bitmap resultBitmap;
        HttpURLConnection conn = null;
        try {
            // An empty or null URL goes to its own catch so a clearer message is logged. Every
            // failure returns null, and the connection is disconnected in finally whenever it was
            // opened.
            if (TextUtils.isEmpty(urlString)) throw new InvalidUrlException();
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream input = conn.getInputStream();
            resultBitmap = BitmapFactory.decodeStream(input);
        } catch (InvalidUrlException e) {
            Logger.logError(TAG, "Image Url is null");
            resultBitmap = null;
        } catch (Exception e) {
            Logger.logError(TAG, e.getLocalizedMessage());
            resultBitmap = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultBitmap;
    }

    private Uri resolveSoundUri(Context context, String sound) {
        Uri soundUri;
        if (TextUtils.isEmpty(sound)) {
            soundUri = Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        } else {
            if (sound.indexOf(".") != -1) {
                sound = sound.substring(0, sound.indexOf("."));
            }
            String soundUriStr = "android.resource://" + context.getPackageName() + "/raw/" + sound;
            soundUri = Uri.parse(soundUriStr);
        }
        return soundUri;
    }

    private String getStringOrDefault(Bundle bundle, String key, String defaultString) {
        String result;
        // Only a missing or null value takes the default; an empty string is returned as it is.
        if (bundle.getString(key) != null) {
            result = bundle.getString(key);
        } else {
            result = defaultString;
        }
        return result;
    }

    /**
     * Whether the top running task belongs to this application's package.
     */
    private boolean isAppInForeground(Context context) {
        boolean result = false;
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // Looks at the single top task only. A null or empty list, or an empty package name,
        // leaves the result false.
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
        if (taskInfoList != null) {
            if (taskInfoList.size() > 0) {

                String topPackageName = taskInfoList.get(0).topActivity.getPackageName();
                if (!TextUtils.isEmpty(topPackageName)) {
                    result = topPackageName.equals(context.getPackageName());
                }
            }
        }
        return result;
    }

    public static PushNotificationManager getInstance() {
        return SingletonHolder.instance;
    }

    public Class<?> getMainActivityClass(Context context) {
        Class<?> mainActivityClass = null;
        try {
            // Any failure here, including a null launch intent, is caught and logged, so callers
            // get null rather than an exception.
            String mainActivityClassName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
            mainActivityClass = Class.forName(mainActivityClassName);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
        return mainActivityClass;
    }

    public Map<String, Object> parseParams(Context context, Bundle bundle) throws Exception {
        if (bundle == null || bundle.isEmpty())
            throw new Exception("Bundle is null or empty");
        if (TextUtils.isEmpty(getStringOrDefault(bundle, "message", ""))) {
            throw new Exception("Message is null or empty");
        }
        //check not null for target class
        Class<?> mainActivityClass = getMainActivityClass(context);
        if (mainActivityClass == null) {
            throw new Exception("Cannot find main activity");
        }

        int pushIconId = MocaaUtils.getDrawableId(context, "push_icon");
        //이미지가 없는 경우 어플리케이션 아이콘으로 대체 함
        if (pushIconId == 0) {
            pushIconId = MocaaUtils.getAppIconId(context);
        }

        Map<String, Object> result = new HashMap<String, Object>();

        /** set data for notification */
        result.put("push_no", parseIntOrDefault(bundle, "push_no", 0));
        result.put("push_id", getStringOrDefault(bundle, "push_id", null));
        result.put("game_account_no", parseIntOrDefault(bundle, "game_account_no", 0));
        result.put("deep_link", getStringOrDefault(bundle, "deep_link", null));
        result.put("badge", parseIntOrDefault(bundle, "badge", 0));
        result.put("title", getStringOrDefault(bundle, "title", ""));
        result.put("message", getStringOrDefault(bundle, "message", ""));
        result.put("sound", resolveSoundUri(context, getStringOrDefault(bundle, "sound", "")));
        result.put("small_icon_id", pushIconId);
        // Either bitmap is null when the bundle has no URL or the download fails. Both downloads
        // run synchronously on the calling thread.
        result.put("icon", downloadBitmap(getStringOrDefault(bundle, "icon", "")));
        result.put("image", downloadBitmap(getStringOrDefault(bundle, "image", "")));
        result.put("channel", getStringOrDefault(bundle, "channel", ""));
        result.put("target", mainActivityClass);
        // grade falls back to NotificationManager.IMPORTANCE_DEFAULT when the value is missing or
        // not a number.
        result.put("grade", parseIntOrDefault(bundle, "grade", NotificationManager.IMPORTANCE_DEFAULT));

        /** create pending intent */
        Bundle extra = new Bundle();
        // These casts hold because parseIntOrDefault always returns an int, which is boxed as
        // Integer in the map. push_id and deep_link may be null.
        extra.putInt("push_no", (Integer) result.get("push_no"));
        extra.putString("push_id", (String) result.get("push_id"));
        extra.putString("deep_link", (String) result.get("deep_link"));
        extra.putInt("game_account_no", (Integer) result.get("game_account_no"));

        Intent intent = new Intent(context, mainActivityClass);
        // With these flags, a launch activity already on top receives this as a new intent, and
        // activities above it are cleared instead of a new copy being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WelbelorSDK_kPUSH_NOTIFICATION_EXTRA_BUNDLE", extra);
        // The request code is fixed and FLAG_UPDATE_CURRENT is set, so each new push updates the
        // extras of the same pending intent rather than creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 8399, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        result.put("intent", contentIntent);

        if (isAppInForeground(context)) {
            // The badge count is sent only while the app's own task is on top.
            MocaaUtils.sendBadgeCount(context, mainActivityClass.getName(), (Integer) result.get("badge"));
        }

        return result;
    }

    public void sendNotification(Context context, Notification notification) throws Exception {
        if (context == null) throw new Exception("Context is null");
        if (notification == null) throw new Exception("Notification is null");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed, each notification posted here replaces the previous one rather
        // than stacking.
        notificationManager.notify(GcmIntentService.NOTIFICATION_ID, notification);
    }


    /**
     * Thrown only by downloadBitmap, to tell an empty URL apart from other download failures.
     */
    class InvalidUrlException extends Exception {

    }
}

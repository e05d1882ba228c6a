/*
 * Receives both boot broadcasts and local push alarms. After boot, it reads the saved local pushes
 * from shared preferences and registers a wake-up alarm again for each one whose time is still
 * ahead. Each alarm targets this same receiver with push_id, title, message and sound extras. Any
 * other broadcast is forwarded: on Android O and later as a GcmJobService job carrying the extras;
 * below O, or when scheduling throws, to GcmIntentService as a wakeful service.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.welbelor.mocaa.jobfallback.AndroidVersionException;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class LpaBroadcastReceiver extends BroadcastReceiver {
    private static String TAG = Logger.ApiModule.MocaaPush.toString();
    /**
     * The first job id that a push tries. Each push takes the first id from here that no pending
     * job holds, so it replaces no job that has not started yet.
     */
    private static final int JOB_ID = 1;

    private void resetLocalPushAlarm(Context context) {
        String pushId = "";
        int reqCode;
        long fireTime;
        String pushMsg;
        String pushTitle;
        String soundName;
        PendingIntent pendingIntent;
        AlarmManager alarmManager;

        SharedPreferences prefs = context.getSharedPreferences(LocalPushManager.SAVED_LOCAL_PUSH, Context.MODE_PRIVATE);
        Set<String> localPushIds = prefs.getStringSet(LocalPushManager.LOCAL_PUSH_IDS, null);

        if (localPushIds == null) return;

        // One catch covers the whole loop, so a malformed JSON entry stops the restore of every id
        // after it.
        try {
            Iterator<String> iterator = localPushIds.iterator();

            while (iterator.hasNext()) {
                pushId = iterator.next();
                String jsonStr = prefs.getString(pushId, "");

                if (jsonStr.isEmpty()) continue;

                JSONObject localPush = new JSONObject(jsonStr);
                reqCode = localPush.optInt("req_code");
                // optInt and optLong return 0 for a missing key, so an entry without trigger_time
                // counts as past and is skipped.
                fireTime = localPush.optLong("trigger_time");

                // only alarms that are still in the future are registered again
                if (System.currentTimeMillis() < fireTime) {
                    final Intent intent = new Intent(context, LpaBroadcastReceiver.class);
                    intent.putExtra("push_id", pushId);
                    intent.putExtra("title", localPush.optString("title"));
                    intent.putExtra("message", localPush.optString("content"));
                    intent.putExtra("sound", localPush.optString("sound_name"));

                    // Pushes saved with the same req_code share one PendingIntent.
                    // FLAG_UPDATE_CURRENT rewrites its extras, and the later alarm replaces the
                    // earlier one.
                    pendingIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // On M and later, setExactAndAllowWhileIdle also fires during Doze. setExact
                    // keeps exact timing from KitKat on, where plain set may be deferred. Below
                    // KitKat, plain set is exact.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireTime, pendingIntent);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, fireTime, pendingIntent);
                        } else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, pendingIntent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "raise exception in LpaBroadcastReceiver.resetLocalPushAlarm() : " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();

        try {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                resetLocalPushAlarm(context);
            }
            else {
                // Any exception in this block, including the one thrown by the version check,
                // falls back to the wakeful service path.
                try {
                    // below Android O the intent service is started instead of a job
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        throw new AndroidVersionException();

                    ComponentName serviceComponent = new ComponentName(context.getPackageName(), GcmJobService.class.getName());
                    // A job id that no pending job holds, so no push replaces another.
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    // The override deadline of 20000 ms makes the job run no later than 20 seconds
                    // after it is scheduled.
                    JobInfo jobInfo = new JobInfo.Builder(GcmJobService.freeJobId(jobScheduler, JOB_ID), serviceComponent)
                            .setOverrideDeadline(20000)
                            .setTransientExtras(intent.getExtras())
                            .build();

                    jobScheduler.schedule(jobInfo);
                } catch (Exception e) {
                    WakefulBroadcastReceiver.startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName())));
                    setResultCode(Activity.RESULT_OK);
                }
            }
        }
        catch (Exception e) {
            // Failures here, including a failure of the fallback service start, are only logged.
            Logger.logError(TAG, e);
        }
    }
}

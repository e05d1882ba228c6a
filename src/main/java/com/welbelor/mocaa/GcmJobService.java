/*
 * Turns a push delivered as a scheduled job into a posted notification on Android O and later. A
 * receiver schedules the job with the push extras as transient extras. onStartJob hands them to a
 * background task, which asks PushNotificationManager to parse them into a map, builds a
 * notification on a channel resolved from that map, and posts it through the same manager. The
 * task then releases the receiver's wakeful hold and, back on the main thread, marks the job
 * finished without a retry. freeJobId is shared with the receivers so that concurrent pushes get
 * distinct job ids.
 */
package com.welbelor.mocaa;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.O)
public class GcmJobService extends JobService {
    private final static String TAG = Logger.ApiModule.MocaaPush.toString();

    /**
     * The first job id from the given one on that no pending job holds. Both push receivers take
     * their job ids here, so no push replaces another's pending job.
     */
    static int freeJobId(JobScheduler scheduler, int from) {
        int jobId = from;
        // Walks upward past every pending id. For example, with from 1 and jobs 1 and 2 pending,
        // it returns 3.
        while (scheduler.getPendingJob(jobId) != null) {
            jobId++;
        }
        return jobId;
    }

    private Notification createNotification(Map<String, Object> args) {
        String channelId = getChannelName(args);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        // A missing channel is created once, with the map's grade as its importance. An existing
        // channel is used as it is, and the importance, light and vibration below are not applied
        // to it.
        if (channel == null)
        {
            int importance = (int) args.get("grade");
            // The channel's display name is the channel id itself.
            channel = new NotificationChannel(channelId, channelId, importance);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{500, 100, 500, 100});
            notificationManager.createNotificationChannel(channel);
        }
        Notification.Builder notificationBuilder =
                new Notification.Builder(this, channelId)
                        .setContentTitle((String)args.get("title"))
                        .setContentText((String)args.get("message"))
                        .setSmallIcon((int)args.get("small_icon_id"))
                        .setSound((Uri)args.get("sound"))
                        .setContentIntent((PendingIntent)args.get("intent"))
                        .setWhen(System.currentTimeMillis())
                        .setStyle(new Notification.BigTextStyle().bigText((String)args.get("message")))
                        .setTicker((String)args.get("title"))
                        .setAutoCancel(true);

        if(args.get("icon") != null)
            notificationBuilder.setLargeIcon((Bitmap)args.get("icon"));

        Notification notification;
        // When an image bitmap is present, BigPictureStyle replaces the big-text style, and its
        // summary repeats the message.
        if (args.get("image") != null)
            notification = new Notification.BigPictureStyle(notificationBuilder).bigPicture((Bitmap)args.get("image")).setBigContentTitle((String)args.get("title")).setSummaryText((String)args.get("message")).build();
        else
            notification = notificationBuilder.build();
        return notification;
    }
    
    /**
     * Picks the channel id in this order: the map's channel value, the application label, the
     * launch activity's label, then "default". A NameNotFoundException from the activity lookup is
     * dropped so that the "default" fallback still applies.
     */
    private String getChannelName(Map<String, Object> args) {
        String channelName = "";
        
        try {
            if (args.containsKey("channel")) {
                channelName = args.get("channel").toString();                
            }
            
            if (!TextUtils.isEmpty(channelName)) {
                return channelName;
            }
                    
            channelName = getApplicationInfo().loadLabel(getPackageManager()).toString();
            
            if (!TextUtils.isEmpty(channelName)) {
                return channelName;
            }
            
            Class<?> mainActivityClass = PushNotificationManager.getInstance().getMainActivityClass(this);
            ComponentName cn = new ComponentName(this, mainActivityClass);
            channelName = getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA).loadLabel(getPackageManager()).toString();
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        
        if (TextUtils.isEmpty(channelName)) {
            channelName = "default";
        }
        
        return channelName;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        final Bundle extras =  params.getTransientExtras();
        final PushNotificationManager pushManager = PushNotificationManager.getInstance();
        final GcmJobService jobService= GcmJobService.this;
        
        // Parsing and posting run off the main thread, and onStartJob returns before they finish.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Logger.logDebug(TAG, "GcmJobService.onStartJob");
                    
                    Map<String, Object> args = pushManager.parseParams(jobService, extras);

                    Notification notification = createNotification(args);
                    pushManager.sendNotification(jobService, notification);
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                } finally {                
                    // The release runs in finally, so the receiver's hold ends even when parsing
                    // or posting throws. The extras are copied into a fresh intent because
                    // completeWakefulIntent finds the hold through an extra on the intent it is
                    // given.
                    Intent intent = new Intent().putExtras(extras);
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                }
                
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Passing false tells the scheduler not to reschedule, even when the work failed.
                jobService.jobFinished(params, false);
            }
        }.execute();

        // Returning true keeps the job, and its wake lock, until jobFinished once the work is done.
        return true; 
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false drops the job if the system stops it early, and the background task is
        // not cancelled.
        return false; 
    }
}

/*
 * Receives GCM broadcasts and passes each message on for processing outside the receiver. On
 * Android O and later it schedules GcmJobService as a JobScheduler job carrying the message
 * extras. Below O, or if scheduling throws, it starts GcmIntentService as a wakeful service with
 * the same intent. Other message types are logged and dropped.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welbelor.mocaa.jobfallback.AndroidVersionException;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = Logger.ApiModule.MocaaPush.toString();
    /**
     * Base id handed to GcmJobService.freeJobId when picking the job id.
     */
    private static final int JOB_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Ex : gcm
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);
        try {
            // Any type other than a regular message jumps to the outer catch, where it is logged
            // and nothing is scheduled.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) == false) {
                throw new Exception("GcmIntentService.onHandleIntent: Invalid Message Type: " + messageType);
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 26(Oreo) 이상에서는 JobScheduler로 작업을 예약합니다.
                    ComponentName compName = new ComponentName(context.getPackageName(), GcmJobService.class.getName());
                    // Each message takes a job id that no pending job holds, so it replaces none.
                    // The deadline forces it to run within 20 seconds. Transient extras are not
                    // persisted across reboot.
                    JobScheduler jobSchedule = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    JobInfo.Builder builder = new JobInfo.Builder(GcmJobService.freeJobId(jobSchedule, JOB_ID), compName)
                            .setOverrideDeadline(20 * 1000)
                            .setTransientExtras(intent.getExtras());
                    JobInfo jobInfo = builder.build();

                    jobSchedule.schedule(jobInfo);
                } else {
                    // Throwing here sends older versions into the fallback below.
                    throw new AndroidVersionException();
                }
            } catch (Exception ex) {
                // 오레오 이하 버전, oreo 이상이라도 예외 발생시 동작
                startWakefulService(context, (intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()))));
                // Sets RESULT_OK as this broadcast's result code once the fallback service has
                // been started.
                setResultCode(Activity.RESULT_OK);
            }
        } catch (Exception ex) {
            Logger.logError(TAG, ex);
        }
    }
}

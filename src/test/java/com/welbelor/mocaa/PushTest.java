/*
 * Exercises the push features of MocaaSDK against PlatformServer: device and tag registration,
 * push settings, delivery of GCM and local pushes, and opening a notification. A received GCM
 * message, or a fired local-push alarm, is turned into a JobScheduler job. runScheduledJobs starts
 * each pending job in GcmJobService itself and waits until it finishes, and posted waits for the
 * notification the job posts. The server records each device, tag, setting and request keyed by
 * the device UUID, and the assertions read those records. setUp registers a launcher activity in
 * the package manager before any test runs.
 */
package com.welbelor.mocaa;

import static com.welbelor.mocaa.SdkTestSupport.api;
import static com.welbelor.mocaa.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welbelor.mocaa.result.MocaaApiResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        activity = SdkTestSupport.initializedActivity();
        // Adds a MAIN/LAUNCHER activity to the package manager, which the notification is meant to
        // open.
        SdkTestSupport.addLauncher(activity);
    }

    @After
    public void tearDown() {
        SdkTestSupport.finish();
    }

    private String uuid() {
        // The server keys devices, tags and push settings by this UUID.
        return MocaaDevice.getCachedUUID();
    }

    private Notification posted() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Idles the main looper until a notification is posted, then returns the first one. A test
        // expecting a second notification has to cancel the first.
        await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Runs each job that the scheduler holds, as the system would: a job holds on until its work is done. */
    private void runScheduledJobs() {
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Every pending job must belong to GcmJobService. A job for any other service fails
            // the test.
            assertEquals(GcmJobService.class.getName(), job.getService().getClassName());
            GcmJobService service = Robolectric.setupService(GcmJobService.class);
            // true means the job carries on in the background. Only the id and the two extras
            // bundles matter here; the other arguments are left null or false.
            assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(),
                    job.getTransientExtras(), null, 0, false, false, false, null, null, null)));
            // The job's work is done once it calls jobFinished.
            await(() -> shadowOf(service).getIsJobFinished());
            // Cancelling removes the job, so a later call does not run it again.
            scheduler.cancel(job.getId());
        }
    }

    private static Intent gcmMessage(String title, String message) {
        // push_no 31 and the deep link are checked when the notification is opened: 31 must reach
        // /v2/push/open, and "event/7" must reach the handler.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title).putExtra("message", message)
                .putExtra("push_no", "31").putExtra("deep_link", "wmp://deeplink#event/7");
    }

    @Test
    public void deviceRegistersAndIsDeleted() {
        assertEquals(1, api(l -> MocaaSDK.registDevice(activity, l)).getServerReturnCode());
        // The token the SDK registers starts with the configured GCM sender id followed by a
        // colon.
        assertTrue(server.devices.get(uuid()).optString("device_token").startsWith(server.settings.gcmSenderId + ":"));

        assertEquals(1, api(l -> MocaaSDK.deleteDevice(activity, l)).getServerReturnCode());
        assertFalse(server.devices.containsKey(uuid()));
    }

    @Test
    public void tagsAreRegisteredAndDeleted() {
        api(l -> MocaaSDK.registDevice(activity, l));

        assertEquals(1, api(l -> MocaaSDK.registTag(activity, "vip", l)).getServerReturnCode());
        assertTrue(server.tags.get(uuid()).contains("vip"));
        assertEquals(1, api(l -> MocaaSDK.deleteTag(activity, "vip", l)).getServerReturnCode());
        assertFalse(server.tags.get(uuid()).contains("vip"));
        // The tag is already gone, so a second delete returns PUSH_DELETE_FAILED rather than 1.
        assertEquals(MocaaError.PUSH_DELETE_FAILED, api(l -> MocaaSDK.deleteTag(activity, "vip", l)).getServerReturnCode());
    }

    @Test
    public void pushSettingsAreKeptReadAndUpdated() {
        // Only the first three flags are read back below: true, false and true, in the order
        // push_allow, game_push_allow, night_push_allow.
        assertEquals(1, api(l -> MocaaSDK.setPushNotification(activity, true, false, true, false, l)).getServerReturnCode());

        MocaaApiResult read = api(l -> MocaaSDK.getPushNotification(activity, "player-key", l));
        assertTrue(read.getResponse().optBoolean("push_allow"));
        assertFalse(read.getResponse().optBoolean("game_push_allow"));
        assertTrue(read.getResponse().optBoolean("night_push_allow"));

        assertEquals(1, api(l -> MocaaSDK.updatePushNotification(activity, "player-key", l)).getServerReturnCode());
        // The update stores the identity key with the device's settings on the server.
        assertEquals("player-key", server.pushSettings.get(uuid()).optString("identity_key"));
    }

    @Test
    public void deliveredGcmMessagePostsItsNotificationThroughTheJobAndTheService() throws Exception {
        MocaaSDK.setPushNotificationWakeUpDurationTime(200);
        // The receiver only schedules a job. No notification exists until runScheduledJobs runs
        // it.
        new GcmBroadcastReceiver().onReceive(activity, gcmMessage("Raid starts", "The dragon is awake"));
        runScheduledJobs();

        Notification notification = posted();
        assertEquals("Raid starts", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The dragon is awake", notification.extras.getString(Notification.EXTRA_TEXT));

        // The path below API 26 handles the same message in GcmIntentService.
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the first notification so that posted() returns the one from the service.
        manager.cancelAll();
        // An account number that is not a number is left out.
        Intent message = gcmMessage("Raid ends", "Rewards are in your mailbox").putExtra("game_account_no", "abc");
        Robolectric.buildIntentService(GcmIntentService.class, message).create().get().onHandleIntent(message);
        assertEquals("Rewards are in your mailbox", posted().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushesThatArriveBeforeTheirJobsRunEachKeepAJob() {
        new GcmBroadcastReceiver().onReceive(activity, gcmMessage("Raid starts", "The dragon is awake"));
        new GcmBroadcastReceiver().onReceive(activity, gcmMessage("Raid ends", "Rewards are in your mailbox"));
        new LpaBroadcastReceiver().onReceive(activity, new Intent(activity, LpaBroadcastReceiver.class)
                .putExtra("push_id", "daily").putExtra("title", "Daily reward").putExtra("message", "Come and collect"));

        // Three pushes arrive before any job runs. Three different titles prove that each got its
        // own job and none replaced another.
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Set<String> titles = new HashSet<>();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            titles.add(job.getTransientExtras().getString("title"));
        }
        assertEquals(Set.of("Raid starts", "Raid ends", "Daily reward"), titles);
    }

    @Test
    public void pushCallsWithoutAListenerStillReachTheServer() {
        api(l -> MocaaSDK.registDevice(activity, l));

        // Null listeners: the calls must still reach the server with no one to answer.
        MocaaSDK.registTag(activity, "vip", null);
        MocaaSDK.deleteTag(activity, "vip", null);
        MocaaSDK.deleteDevice(activity, null);

        // The device delete is the last call, so once it arrives the earlier ones have been sent
        // as well.
        await(() -> !server.received("/v2/push/delete-device").isEmpty());
        // Draining the serial executor makes sure no request is still under way when the counts
        // are read.
        SdkTestSupport.finish();
        for (String path : List.of("regist-tag", "delete-tag")) {
            assertEquals(path, 1, server.received("/v2/push/" + path).size());
        }
    }

    @Test
    public void openedNotificationSendsTheOpenAndHandsTheDeepLinkOn() throws Exception {
        new GcmBroadcastReceiver().onReceive(activity, gcmMessage("Raid starts", "The dragon is awake"));
        runScheduledJobs();
        // The intent saved in the notification's PendingIntent is what the app would get when the
        // user taps it.
        Intent opened = shadowOf(posted().contentIntent).getSavedIntent();
        List<String> links = new ArrayList<>();
        // Registered before onNewIntent, so the deep link has a handler to go to.
        MocaaSDK.registerDeepLinkHandler(activity, (partnerId, data) -> links.add(data));

        MocaaApiResult open = api(l -> MocaaSDK.onNewIntent(activity, opened, l));

        assertEquals(1, open.getServerReturnCode());
        assertEquals(31, server.received("/v2/push/open").get(0).optInt("push_no"));
        assertEquals(List.of("event/7"), links);
    }

    @Test
    public void localPushIsListedFiresAndCanBeCancelled() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Delays of 60 and 600 seconds. The last, empty argument is not checked.
        assertEquals(1, api(l -> MocaaSDK.setLocalPushNotification(activity, "daily", "Daily reward", "Come and collect", 60, "", l)).getResultCode());
        assertEquals(1, api(l -> MocaaSDK.setLocalPushNotification(activity, "weekly", "Weekly chest", "Open it", 600, "", l)).getResultCode());
        assertEquals("[\"daily\",\"weekly\"]",
                api(l -> MocaaSDK.localPushIDList(activity, l)).getResponse().optJSONArray("push_ids").toString());

        // The alarm goes off.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        // Delivers the alarm's broadcast to LpaBroadcastReceiver, which schedules a job that
        // runScheduledJobs then runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runScheduledJobs();
        assertEquals("Come and collect", posted().extras.getString(Notification.EXTRA_TEXT));

        assertEquals(1, api(l -> MocaaSDK.cancelLocalPushNotification(activity, "weekly", l)).getResultCode());
        assertEquals("[\"daily\"]", api(l -> MocaaSDK.localPushIDList(activity, l)).getResponse().optJSONArray("push_ids").toString());
        Intent weekly = new Intent(activity.getApplicationContext(), LpaBroadcastReceiver.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertFalse("weekly".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("push_id")));
        }
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists. So
        // none is left for this intent under request code 8451.
        assertNull(PendingIntent.getBroadcast(activity.getApplicationContext(), 8451, weekly, PendingIntent.FLAG_NO_CREATE));
    }

    @Test
    public void localPushAMonthAwayIsScheduledAMonthAway() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long before = System.currentTimeMillis();

        // 30 days is 2,592,000 seconds, which fits in an int.
        assertEquals(1, api(l -> MocaaSDK.setLocalPushNotification(activity, "monthly", "Monthly pass", "Renew it", 30 * 86_400, "", l)).getResultCode());

        // In milliseconds that is 2,592,000,000, which is more than Integer.MAX_VALUE
        // (2,147,483,647). This holds only if the delay is turned into milliseconds with long
        // arithmetic, as the L suffix does here.
        assertTrue(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() >= before + 30 * 86_400_000L);
    }
}

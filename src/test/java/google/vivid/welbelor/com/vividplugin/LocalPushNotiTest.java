/*
 * Checks how LocalPushNoti schedules repeating alarms and when its alarm ends in a notification,
 * under Robolectric. Each test makes one schedule call, reads the single alarm back through
 * onlyAlarm, and compares its start with midnight(...) and its interval with a fixed span. fire
 * sets the app's only process to foreground or background, schedules and fires a daily alarm, runs
 * the main looper, and returns what the NotificationManager shadow holds.
 */
package google.vivid.welbelor.com.vividplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.welbelor.mocaa.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushNotiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * JUnit builds a new test instance for each test, so each test gets its own LocalPushNoti.
     */
    private final LocalPushNoti push = new LocalPushNoti(app);

    @Before
    public void setUp() {
        SdkTestSupport.addLauncher(app);
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    /**
     * Today's 00:00:00.000 in the default time zone, moved by the given number of days:
     * midnight(1) is tomorrow, and midnight(7) is the same weekday next week.
     */
    private static Calendar midnight(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return day;
    }

    @Test
    public void dailyPushWhoseTimeHasPassedStartsTomorrow() {
        push.SetEveryTimeNoti(0, 0, 0, "Daily", "Come back");

        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        // Compared after dropping milliseconds, so only whole seconds must match; the interval
        // must be 86,400,000 ms, one day.
        assertEquals(midnight(1).getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        assertEquals(24 * 60 * 60 * 1000L, alarm.interval);
    }

    @Test
    public void weeklyPushForAPassedWeekdayStartsNextWeek() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // Today's weekday at 00:00 has already passed, so the first alarm is expected 7 days from
        // today's midnight, repeating every 604,800,000 ms.
        push.SetDayOfWeekPush(1, today, 0, 0, "Weekly", "Chest is ready");

        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(midnight(7).getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        assertEquals(7 * 24 * 60 * 60 * 1000L, alarm.interval);
    }

    @Test
    public void repeatFromNowStartsOneIntervalAheadAndClearAllCancelsIt() {
        long before = System.currentTimeMillis();

        push.SetRepeatPushFromNow(2, "Energy", "Full again", 60_000);

        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        // The trigger is bounded by clock readings taken before and after the call, each plus
        // 60,000 ms.
        assertTrue(alarm.triggerAtTime >= before + 60_000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60_000);
        assertEquals(60_000, alarm.interval);
        // Clearing with id 3, not the 2 used to schedule, is still expected to remove every alarm.
        push.ClearAllNotification(3);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    private List<Notification> fire(boolean appInFront) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] {app.getPackageName()});
        process.importance = appInFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        push.SetEveryTimeNoti(0, 0, 0, "Daily", "Come back");
        // Idling the main looper runs the broadcast that fireAlarm queued, so the receiver has
        // posted its notification, or not, before the notifications are read.
        shadowOf(alarms).fireAlarm(onlyAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void receiverPostsWhenTheAppIsInTheBackground() {
        List<Notification> posted = fire(false);

        assertEquals(1, posted.size());
        assertEquals("Come back", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void receiverStaysQuietWhenTheAppIsInFront() {
        assertTrue(fire(true).isEmpty());
    }
}

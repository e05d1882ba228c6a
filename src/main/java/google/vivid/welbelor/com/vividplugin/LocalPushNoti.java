/*
 * Schedules repeating local notifications through AlarmManager. Each public scheduler works out a
 * first fire time and a period. MakeBroadcastIntent then packs the title, the description and the
 * app's package name into a broadcast PendingIntent keyed by the caller's index, and
 * SetRepeatPushNoti registers it as a wakeup alarm. VividReceiver reads these extras back using
 * the same NAME_ keys. Reusing an index replaces the earlier alarm in that slot, and
 * ClearAllNotification cancels slots by index.
 */
package google.vivid.welbelor.com.vividplugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * PushNotification 클래스.
 */
public class LocalPushNoti {

    /**
     * Supplies the alarm service and the package name for every scheduling call, so it must be set
     * by the constructor before any of them runs.
     */
    private Context _context;

    /**
     * These extra keys are shared with VividReceiver, so renaming one means changing both sides.
     */
    public static final String NAME_TITLE = "title";
    public static final String NAME_DESC = "desc";
    public static final String NAME_PACKAGE = "package";

    /**
     * Constructor.
     *
     * @param ctx : context
     */
    public LocalPushNoti(Context ctx) {
        android.util.Log.d(Define.LOG_TAG, "LocalPushNotification Constructor");
        _context = ctx;
    }

    /**
     * 등록된 푸시를 전부 제거한다
     */
    public void ClearAllNotification(int lastPushID) {

        // Cancels request codes 0 through lastPushID - 1, so lastPushID must be one past the
        // highest index used; for example, indices 0 to 4 need 5. Matching uses action, category
        // and request code but not extras, so the rebuilt intent needs no title or text.
        for (int index = 0; index < lastPushID; index++) {

            Intent alarmIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            alarmIntent.addCategory("android.intent.category.vividplugin");

            PendingIntent sender = PendingIntent.getBroadcast(_context, index, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        }
    }

    /**
     * 지금부터 interval(ms) 후 시작하여 interval 주기로 반복되는 푸시
     */
    public void SetRepeatPushFromNow(int index, String title, String desc, long interval) {
        android.util.Log.d(Define.LOG_TAG, "SetTestRepeatPush" + index + ", " + title + ", " + desc);

        PendingIntent sender = MakeBroadcastIntent(index, title, desc);

        // Only the first fire is truncated to whole seconds: an interval of 90500 ms first fires
        // after 90 s and then repeats every 90500 ms.
        Calendar from = Calendar.getInstance();

        // interval 지정한 시간 만 큼 뒤에 알림을 발생 합니다.
        from.add(Calendar.SECOND, (int) (interval / 1000L));


        // 주기 설정
        SetRepeatPushNoti(sender, from.getTimeInMillis(), interval);
    }

    /**
     * 요일에 대한 푸시
     */
    public void SetDayOfWeekPush(int index, int dayOfWeek, int hourOfDay, int minutes, String title, String desc) {
        android.util.Log.d(Define.LOG_TAG, "SetDayOfWeekPush" + index + "(DayOfWeek" + dayOfWeek + ", " + hourOfDay + ":" + minutes + "), " + title + ", " + desc);

        PendingIntent sender = MakeBroadcastIntent(index, title, desc);

        Calendar now = Calendar.getInstance();
        // Setting DAY_OF_WEEK moves the date within the current week, so the target can fall
        // before today; the millisecond field is kept from the current time.
        Calendar from = Calendar.getInstance();

        // 요일 지정 ( 1: Sunday, 2:Monday.... 7:Saturday)
        from.set(Calendar.DAY_OF_WEEK, dayOfWeek);

        // 시간
        from.set(Calendar.HOUR_OF_DAY, hourOfDay);
        from.set(Calendar.MINUTE, minutes);
        from.set(Calendar.SECOND, 0);

        // 이미 지정된 시간이 지나갔다면 다음 주로 설정
        if (now.getTimeInMillis() - from.getTimeInMillis() > 0) {
            // For example, on Wednesday at 10:00 a request for Monday (2) at 09:00 first lands on
            // this week's Monday, which has passed, so it moves to next Monday and repeats weekly.
            from.add(Calendar.DAY_OF_MONTH, 7);
        }

        // 주기 설정
        SetRepeatPushNoti(sender, from.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7);
    }

    /**
     * Posts a daily notification at hourOfDay:minutes in the device's default time zone.
     */
    public void SetEveryTimeNoti(int index, int hourOfDay, int minutes, String title, String desc) {
        android.util.Log.d(Define.LOG_TAG, "SetEveryTimeNoti" + index + "(" + hourOfDay + ":" + minutes + "), " + title + ", " + desc);

        PendingIntent sender = MakeBroadcastIntent(index, title, desc);

        Calendar now = Calendar.getInstance();
        Calendar from = Calendar.getInstance();

        // 시간
        from.set(Calendar.HOUR_OF_DAY, hourOfDay);
        from.set(Calendar.MINUTE, minutes);
        from.set(Calendar.SECOND, 0);

        // 이미 지정된 현재 시간이 지나갔다면 내일로 설정
        if (now.getTimeInMillis() - from.getTimeInMillis() > 0) {
            // For example, at 21:00 a request for 08:30 first fires tomorrow at 08:30 and then
            // every 24 hours.
            from.add(Calendar.DAY_OF_MONTH, 1);
        }

        // 주기 설정
        SetRepeatPushNoti(sender, from.getTimeInMillis(), AlarmManager.INTERVAL_DAY);
    }

    private void SetRepeatPushNoti(PendingIntent sender, long timeInMillis, long interval) {
        AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP follows wall-clock time and wakes the device; from API 19 the platform treats
        // setRepeating alarms as inexact, so delivery may drift.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, interval, sender);
    }

    /**
     * The index becomes the PendingIntent request code. With FLAG_UPDATE_CURRENT, a second call
     * with the same index keeps one PendingIntent and overwrites its extras, which is how
     * rescheduling a slot replaces its text.
     */
    private PendingIntent MakeBroadcastIntent(int index, String title, String note) {
        Intent alarmIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        alarmIntent.addCategory("android.intent.category.vividplugin");
        // Extra Data Set
        alarmIntent.putExtra(NAME_TITLE, title);
        alarmIntent.putExtra(NAME_DESC, note);
        alarmIntent.putExtra(NAME_PACKAGE, _context.getPackageName());

        // Broad Cast Action
        PendingIntent sender = PendingIntent.getBroadcast(_context, index, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return sender;
    }
}

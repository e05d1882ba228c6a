/*
 * Turns a delivered alarm broadcast into a status-bar notification. onReceive first drops
 * broadcasts whose package extra differs from this app's, then skips display while the app is in
 * the foreground. Otherwise it builds a notification from the title and description extras. The
 * small icon is looked up by resource name, the large icon is rendered from the app's icon, and a
 * tap opens the launch activity. The class holds no fields, so each helper works only from the
 * context it is passed.
 */
package google.vivid.welbelor.com.vividplugin;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

public class VividReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        //다른 패키지에 대한 intent 일 경우 리턴
        if (!context.getPackageName().equals(intent.getStringExtra(LocalPushNoti.NAME_PACKAGE))) {
            // Broadcasts scheduled by another package with the same action and category also
            // arrive here; without this check their text would be posted under this app.
            Log.d(Define.LOG_TAG
                    , String.format("VividReceiver : Not intent(%s) for this package(%s)"
                            , intent.getStringExtra(LocalPushNoti.NAME_PACKAGE)
                            , context.getPackageName()));
            return;
        }

        Log.d(Define.LOG_TAG
                , String.format("VividReceiver : onReceiver (%s:%s)"
                        , intent.getStringExtra(LocalPushNoti.NAME_TITLE)
                        , intent.getStringExtra(LocalPushNoti.NAME_DESC)));

        Log.d(Define.LOG_TAG, "Checking app is in foreground...");
        // Returning here drops an alarm that fires while the app is visible; it is not deferred
        // for later.
        if (IsForegroundApp(context)) {
            Log.d(Define.LOG_TAG, "App is foreground, and ignore the message.");
            return;
        }
        Log.d(Define.LOG_TAG, "App is in background or not running.");

        //알림을 누르면 앱의 런처 Activity 를 실행한다.
        Intent notiIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 and flags 0 give every notification the same PendingIntent to the
        // launcher activity.
        PendingIntent curIntent = PendingIntent.getActivity(context, 0, notiIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Log.d(Define.LOG_TAG, "Make Notification.");

        // Notification 노출 될 제목, 내용, 아이콘 및 pendingIntent 를 넣는다.
        Notification notification = builder.setContentTitle(intent.getStringExtra(LocalPushNoti.NAME_TITLE))
                .setContentText(intent.getStringExtra(LocalPushNoti.NAME_DESC))
                .setSmallIcon(GetResourceId(context, "push_icon", "drawable"))
                .setLargeIcon(GetAppIconResource(context, context.getPackageName()))        // LargeIcon 설정
                .setContentIntent(curIntent).build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Notification Manager 를 얻어 notification 을 표시한다.
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one, so only the latest
        // alarm's text stays visible.
        notificationmanager.notify(0, notification);
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type; -1 comes back only when an
     * exception is thrown.
     */
    private int GetResourceId(Context ctx, String variableName, String resourcename) {
        try {
            return ctx.getResources().getIdentifier(variableName, resourcename, ctx.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Application Package 를 넣으면 해당 Application 아이콘을 반환 한다.
     */
    private Bitmap GetAppIconResource(Context context, String _packageName) {

        PackageManager pm = context.getPackageManager();
        Bitmap iconBitmap = null;
        Drawable icon = null;

        try {
            icon = pm.getApplicationIcon(_packageName);
            // A BitmapDrawable's own bitmap is reused; any other drawable type is drawn onto a new
            // ARGB_8888 bitmap of its intrinsic size.
            if (icon instanceof BitmapDrawable)
            {
                iconBitmap = ((BitmapDrawable)icon).getBitmap();
            }
            else
            {
                iconBitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                        icon.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                // 비트맵이 아닌 아이콘은 캔버스에 그려서 변환한다.
                Canvas canvas = new Canvas(iconBitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {}
        // An unknown package leaves the result null, so the notification gets no large icon.
        return iconBitmap;
    }

    /**
     * App가 포그라운드 상태인지 확인합니다.
     *
     * @param context AOS context
     * @return 포그라운드 상태이면 true
     */
    private boolean IsForegroundApp(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above KITKAT_WATCH (API 20), the app counts as foreground when any process with
        // foreground importance lists this package in pkgList.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
        {
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            return true;
                        }
                    }
                }
            }
        } else {    //Lollipop 이전 버전의 case
            // Older releases look only at the top activity of the most recent task.
            List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if(componentInfo.getPackageName().equals(context.getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * 런처 앱 목록에 현재 패키지 명으로 시작하는 앱이 있는지 확인합니다.
     *
     * @param context AOS 인터페이스 보유
     * @return 존재하면 true
     */
    private boolean CheckPackage(Context context) {

        // Any launcher activity whose package name starts with this app's package name returns
        // true, so for com.app an app named com.app.pro also matches; an exception during the scan
        // yields false.
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);

        try {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).activityInfo.packageName.startsWith(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}

package com.welbelor.mocaa;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This {@code IntentService} does the actual handling of the GCM message. {@code GcmBroadcastReceiver} (a
 * {@code WakefulBroadcastReceiver}) holds a partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {

  private static final String TAG = Logger.ApiModule.MocaaPush.toString();
  /**
   * Request code for the notification's PendingIntent. With FLAG_UPDATE_CURRENT and a fixed code,
   * each new push replaces the extras of the previous pending tap intent rather than creating a
   * new one.
   */
  public static final int REQUEST_CODE_PEDING_INTENT = 8399;
  /**
   * Every push is posted under this one id, so a new push replaces the notification already shown
   * instead of stacking beside it.
   */
  public static final int NOTIFICATION_ID = 1;
  private static final String PUSH_ICON_NAME = "push_icon";

  /**
   * Screen wake duration in milliseconds, set through setPushWakeUpDurationTime. Zero or less
   * means no wake lock is taken for incoming messages.
   */
  private static int sWakeUpDurationTime = 0;

  private NotificationManager mNotificationManager;

  // wake lock
  private PowerManager.WakeLock mCpuWakeLock;
  private Timer mTimer;

  public GcmIntentService() {
    super("GcmIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Bundle extras = intent.getExtras();

    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    /*
     * The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
     */
    String messageType = gcm.getMessageType(intent);

    // Calling isEmpty forces the Bundle to unparcel. A message with no extras posts nothing but
    // still releases the receiver's wake lock below.
    if (!extras.isEmpty()) { // has effect of unparcelling Bundle
      /*
       * Filter messages based on message type. Errors and deleted messages get a plain notification; every other
       * message type is shown as a push notification.
       */
      if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
        sendNotification("Send error: " + extras.toString());
      } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
        sendNotification("Deleted messages on server: " + extras.toString());
        // If it's a regular GCM message, do some work.
      } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
        // Post notification of received message.
        if (0 < sWakeUpDurationTime) {
          // The screen is only woken for regular data messages, never for send-error or deleted
          // notices.
          acquireCpuWakeLock();
        }

        notifyMessage(extras);

        Logger.logDebug(TAG,
            "GcmIntentService.onHandleIntent Received : " + extras.toString() + ", Comleted : " + SystemClock.elapsedRealtime());
      } else {
        // Unknown message types are treated like data messages, but they never wake the screen.
        notifyMessage(extras);
      }
    }

    // This must run on every path, including empty extras. Otherwise the partial wake lock held by
    // GcmBroadcastReceiver is never released.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }

  private void acquireCpuWakeLock() {
    PowerManager pm;

    // While a lock is still held, later messages neither reacquire it nor extend the timer. The
    // screen stays on only until the first scheduled release.
    if (null == mCpuWakeLock) {
      pm = (PowerManager) getSystemService(POWER_SERVICE);
      // ACQUIRE_CAUSES_WAKEUP turns the screen on. ON_AFTER_RELEASE keeps it lit briefly after
      // release.
      mCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
          | PowerManager.ON_AFTER_RELEASE, "com.welbelor.mocaa.GcmIntentService");
      mCpuWakeLock.acquire();

      if (null == mTimer) {
        // One Timer is kept per service instance for its release task.
        mTimer = new Timer();
      }

      // release the wake lock after the configured duration
      mTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          // The timer's thread ends after this task, so no instance leaves one running.
          mTimer.cancel();
          mTimer = null;
          releaseCpuLock();
        }
      }, sWakeUpDurationTime);
    }
  }

  /**
   * Runs on the Timer thread. Clearing the field allows the next message to acquire a fresh lock.
   */
  private void releaseCpuLock() {
    if (null != mCpuWakeLock) {
      mCpuWakeLock.release();
      mCpuWakeLock = null;
    }
  }

  private void notifyMessage(Bundle msg) {
    String title = getSafetyString("title", msg);
    String contentText = getSafetyString("message", msg);
    String badgeStr = getSafetyString("badge", msg);
    String soundName = getSafetyString("sound", msg);
    String imageUrl = getSafetyString("image", msg);
    String pushNoStr = getSafetyString("push_no", msg);
    String iconUrl = getSafetyString("icon", msg);
    String pushId = getSafetyString("push_id", msg);
    String deepLink = getSafetyString("deep_link", msg);
    String gameAccountNo = getSafetyString("game_account_no", msg);

    // A push without a "message" value is ignored entirely, and no notification is posted.
    if (!TextUtils.isEmpty(contentText)) {
      int pushNo = 0;
      int badgeCount = 0;

      // Each value is parsed on its own, and one that is not a number stays 0.
      try {
        pushNo = Integer.parseInt(pushNoStr);
      } catch (Exception e) {
        Logger.logError(TAG, "GcmIntentService.notifyMessage : " + e.getLocalizedMessage());
      }
      try {
        badgeCount = Integer.parseInt(badgeStr);
      } catch (Exception e) {
        Logger.logError(TAG, "GcmIntentService.notifyMessage : " + e.getLocalizedMessage());
      }

      Class<?> mainActClass = getMainActivityClass();
      if (null == mainActClass) {
        // With no launchable main activity class there is nothing to open on tap, so no
        // notification is posted.
        return;
      }

      String mainActClassName = mainActClass.getName();

      Bundle pushBundle = new Bundle();
      pushBundle.putInt("push_no", pushNo);

      if (!pushId.isEmpty()) {
        pushBundle.putString("push_id", pushId);
      }
      if (!gameAccountNo.isEmpty()) {
        // A game_account_no that is not a number is left out.
        try {
          pushBundle.putInt("game_account_no", Integer.parseInt(gameAccountNo));
        } catch (NumberFormatException e) {
          Logger.logError(TAG, "GcmIntentService.notifyMessage : " + e.getLocalizedMessage());
        }
      }
      if (!deepLink.isEmpty()) {
        pushBundle.putString("deep_link", deepLink);
      }

      Intent intent = new Intent(this, mainActClass);
      // CLEAR_TOP together with SINGLE_TOP delivers the push bundle to an existing main activity
      // instead of stacking a new copy.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra(MocaaConst.kPUSH_NOTIFICATION_EXTRA_BUNDLE, pushBundle);
      // GCM 로부터 수신시 전달된 푸시 정보를 앱으로 전달함

      /* create notification */
      PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CODE_PEDING_INTENT, intent,
          PendingIntent.FLAG_UPDATE_CURRENT);
      // Images and icons are downloaded synchronously here, on the IntentService worker thread,
      // before the notification is built.
      Uri soundUri = createCustomPushSoundUri(soundName);
      Bitmap largeImageBitmap = createBitmapFromImageUrl(imageUrl);
      Bitmap iconBitmap = createBitmapFromImageUrl(iconUrl);
      int smallicon = MocaaUtils.getDrawableId(this, PUSH_ICON_NAME);
      // If no "push_icon" drawable exists, the app icon is used as the small icon.
      if (smallicon == 0) {
        smallicon = MocaaUtils.getAppIconId(this);
      }
      NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this).setContentTitle(title)
          .setContentText(contentText).setSmallIcon(smallicon).setSound(soundUri).setContentIntent(contentIntent)
          .setWhen(System.currentTimeMillis())
          .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText)).setTicker(title);

      if (null != iconBitmap) {
        notiBuilder.setLargeIcon(iconBitmap);
      }

      Notification noti;
      // If an image was downloaded, the big picture style replaces the BigTextStyle set on the
      // builder.
      if (null != largeImageBitmap) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(notiBuilder)
            .bigPicture(largeImageBitmap).setBigContentTitle(title).setSummaryText(contentText);

        noti = bigPictureStyle.build();
      } else {
        noti = notiBuilder.build();
      }

      noti.flags |= Notification.FLAG_AUTO_CANCEL;
      // API level 10 and below do not get the high-priority flag.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
        noti.flags |= Notification.FLAG_HIGH_PRIORITY;
      }

      // Get an instance of the NotificationManager service
      mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

      // Build the notification and issues it with notification manager.
      mNotificationManager.notify(NOTIFICATION_ID, noti);

      // The badge count is only pushed while the app's own package is not on top of the running
      // tasks.
      if (!isMainActivityTopFront()) {
        MocaaUtils.sendBadgeCount(this, mainActClassName, badgeCount);
      }
    }
  }

  private boolean isMainActivityTopFront() {
    boolean result = false;
    MocaaSdkCore sdk = MocaaSDK.getSdk();
    // Without an initialised SDK instance, the app is treated as not in the foreground, so the
    // badge is always updated.
    if (null == sdk) {
      return false;
    }

    final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    // Only the single top task is inspected.
    List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
    if (null != runningTaskInfo && 0 < runningTaskInfo.size()) {
      final ComponentName topActivity = runningTaskInfo.get(0).topActivity;

      String packageName = getPackageName();
      String currentTopPackageName = topActivity.getPackageName();

      if (TextUtils.isEmpty(currentTopPackageName)) {
        result = false;
      } else {
        result = currentTopPackageName.equals(packageName);
      }
    }

    return result;
  }

  private Class<?> getMainActivityClass() {
    // Retrieves your current pacakge name via runtime.
    final String packageName = getPackageName();
    // Assigns launch intent based on the retrieved package name.
    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
    // The main activity is taken from the package's launch intent. The class is loaded by name,
    // and null is returned if it cannot be found.
    String mainClassName = launchIntent.getComponent().getClassName();
    Class<?> mainActType = null;
    try {
      mainActType = Class.forName(mainClassName);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return mainActType;
  }

  // Put the message into a notification and post it using default title.
  private void sendNotification(String msg) {
    mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

    Class<?> mainActClass = getMainActivityClass();
    if (null == mainActClass) {
      return;
    }

    /* create empty intent */
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, mainActClass), 0);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle("GCM Notification")
        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg)
        .setContentIntent(contentIntent);

    // Error notices share NOTIFICATION_ID with pushes, so an error notice replaces a shown push and
    // a push replaces an error notice.
    mNotificationManager.notify(NOTIFICATION_ID, builder.build());
  }

  // Returns an empty string instead of null for a missing key.
  private String getSafetyString(String key, Bundle msg) {
    String tmpStr = msg.getString(key);
    // A value that is present but empty is also returned as "". Callers therefore only need to
    // test for empty, never for null.
    return TextUtils.isEmpty(tmpStr) ? "" : tmpStr;
  }

  private Uri createCustomPushSoundUri(String soundName) {
    String soundFileUriStr = Settings.System.DEFAULT_NOTIFICATION_URI.toString();

    if (!TextUtils.isEmpty(soundName)) {
      String soundFileName = soundName;
      // The extension is stripped to form a raw resource name. For example, "bell.mp3" becomes
      // ".../raw/bell".
      if (-1 != soundFileName.indexOf(".")) {
        soundFileName = soundFileName.substring(0, soundFileName.indexOf("."));
      }
      soundFileUriStr = "android.resource://" + getPackageName() + "/raw/" + soundFileName;
    }
    return Uri.parse(soundFileUriStr);
  }

  private Bitmap createBitmapFromImageUrl(String imageUrl) {
    if (TextUtils.isEmpty(imageUrl)) {
      return null;
    }

    URL url;
    HttpURLConnection connection = null;
    Bitmap imageBitmap = null;

    try {
      url = new URL(imageUrl);
      connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.connect();
      InputStream input = connection.getInputStream();

      // decodeStream returns null for data it cannot decode. The caller then builds the
      // notification without that image.
      imageBitmap = BitmapFactory.decodeStream(input);
    } catch (IOException e) {
      // Only IOException is caught. A malformed URL is a subclass of it, so it also yields null.
      Logger.logError(TAG, e);
    } finally {
      if (null != connection) {
        connection.disconnect();
      }
    }
    return imageBitmap;
  }

  static void setPushWakeUpDurationTime(int durationTime) {
    sWakeUpDurationTime = durationTime;
  }
}

/*
 * Collects device and app facts for the SDK as strings: the Wi-Fi IPv4 address, model, OS type and
 * release, app version, local time, zone, country and language, a persistent install UUID and the
 * advertising ID. initialize reads or creates the UUID in the default shared preferences, then
 * starts a background task that fills in the advertising ID later. Both identifiers are cached in
 * static fields. getCachedUUID returns "" until getUUID has run, and getAdvertisingId returns ""
 * until the task finishes. The other getters read the platform on every call.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MocaaDevice {

    private static final String  TAG                  = Logger.ApiModule.MocaaDevice.toString();

    public static final String    OSType              = "android";
    /**
     * Empty until getUUID stores the persisted value; from then on it holds a 32-character
     * uppercase hex string.
     */
    private static String            UUID             = "";
    /**
     * Written by the advertising-ID task's onPostExecute on the main thread; it is "" before that
     * and null if reading the ID from the result threw.
     */
    private static String            AdvertisingId    = "";

    private static SimpleDateFormat SDF_TIMEZONE             = new SimpleDateFormat("Z");//KST(GMT+0900):-> "+0900"
    private static SimpleDateFormat SDF_TIME_FORMAT_ISO8601  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ"); //KST: yyyy-MM-ddTHH:mm:ss+09:00


    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private MocaaDevice(){}

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // Only the first character changes: "abc-1" becomes "Abc-1", and null or empty input
            // gives "".
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     *
     * WIFI 연결 정보에서 IP를 가져올 수 있으면 가져오고 실패하면 "" 값으로 넣는다.
     *
     * @param activity
     * @return localIpAddress
     */
    public static String getClientIp(Activity activity) {

        String localIpAddress = "";

        WifiManager wim = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wim != null && wim.getConnectionInfo() != null) {
            localIpAddress = convertIpV4Address(wim.getConnectionInfo().getIpAddress());
        }

        return localIpAddress;
    }

    private static String convertIpV4Address(int ipaddr) {
        return String.format("%d.%d.%d.%d",
                (ipaddr & 0xff),
                (ipaddr >> 8 & 0xff),
                (ipaddr >> 16 & 0xff),
                (ipaddr >> 24 & 0xff));
    }



    /**
     *
     * 디바이스에서 하드웨어 시리얼 정보를 가져온다.
     * 가져올 수 없는 기기는 ""을 반환한다.
     *
     * @return serial
     */
    private static String getAndroidBuildSerial() {
        String serial = "";
        try {
            // Before O the serial is a static field. From O on, getSerial throws SecurityException
            // when the caller lacks the required permission. Either failure is logged, and serial
            // stays "".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                serial = Build.SERIAL;
            } else {
                serial = Build.getSerial();
            }
        } catch (SecurityException e) {
            Logger.logError(TAG, e.getLocalizedMessage());
        }catch (Exception e){
            Logger.logError(TAG, e.getLocalizedMessage());
        }
        return serial;
    }

    public static String getAdvertisingId() {
        return AdvertisingId;
    }

    /**
     * 모델명을 대문자로 시작하도록 변경하여 반환
     * @return MODEL
     */
    private static String getDeviceName() {
        return capitalize(Build.MODEL);
    }

    /**
     * Returns the device token from the SDK config
     *
     * @return device token
     */
    public static String getDeviceToken(){
        return MocaaSDK.getSdk().getConfig().getDeviceToken();
    }

    /**
     * 모델명 반환
     * @return 모델명
     */
    public static String getModelName() {
        return getDeviceName();
    }
    /**
     * OS Type
     * @return OSType
     */
    public static String getOSType() {
        return OSType;
    }
    /**
     * OS Version code
     * @return OSVersion
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     *
     * @return application version
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";

        try {
            // If the package lookup fails, the exception is swallowed and "" is returned.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        return appVersion;
    }


    /**
     * 이전에 만들어진 UUID를 가져온다.
     * UUID 값이 빈 값일 경우 UUID를 전혀 처리하지 않았음을 뜻한다.
     *
     * @return UUID
     */
    public static String getCachedUUID() {
        return UUID;
    }
    public static String getUUID(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String uuid = prefs.getString("MOCAA_UUID", "" );

        // A missing key reads as "", so a new ID is made only on the first run or after the app's
        // preferences are cleared. commit writes synchronously, so later calls and later launches
        // read the same value.
        if (TextUtils.isEmpty(uuid)) {
            uuid = getUUID4(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("MOCAA_UUID", uuid);
            editor.commit();
        }

        UUID = uuid;
        return UUID;
    }

    private static String getUUID4(Context context) {
        try {
            // A random UUID string is hashed to 32 lowercase hex digits and then uppercased. If
            // MD5 is unavailable, the checked exception becomes an unchecked RuntimeException.
            return makeMD5(java.util.UUID.randomUUID().toString()).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Can't make UUID");
        }
    }


    static void initialize(Context context) {
        // Runs synchronously and, as a side effect, sets the static UUID before the check below.
        String localUUID = getUUID(context);
        // Returns at once; the advertising ID arrives later on the main thread.
        requestAdvertisingIdInfo(context);
        // Compares the static UUID with the value getUUID just returned and aborts initialization
        // with a RuntimeException if they differ.
        if( !UUID.equals(localUUID)){
            throw new RuntimeException("MocaaDevice can not initialize!");
        }
    }


	/**
	 * local time 반환
	 * @return local time String
	 */
    public static String getLocalTime() {
		return SDF_TIME_FORMAT_ISO8601.format(new Date());
	}
	/**
	 * 타임존 반환
	 * @return timezone String
	 */
    public static String getTimezone() {
		return SDF_TIMEZONE.format(new Date());
	}

	/**
	 * 로컬 디바이스의 국가 코드 반환
	 * @return country code String
	 */
    public static String getCountryCode() {
		String countryCode = Locale.getDefault().getCountry().toLowerCase();
		return countryCode;
	}
	
	/**
	 * 로컬 디바이스의 언어 코드 반환
	 * @return language code String
	 */
    public static String getLanguageCode() {
		String languageCode = Locale.getDefault().getLanguage().toLowerCase();
		return languageCode;
	}

	private static String makeMD5(String s) throws NoSuchAlgorithmException {


		MessageDigest md = MessageDigest.getInstance("MD5");
		// getBytes uses the platform default charset.
		md.update(s.getBytes());
		byte[] digest = md.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			// Adding 0x100 forces three hex digits so that substring(1) keeps two with a leading
			// zero: byte 0x0a becomes 0x10a, then "10a", then "0a". Sixteen bytes give 32
			// characters.
			sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}
	
	private static void requestAdvertisingIdInfo(final Context context){
		// doInBackground runs on a worker thread and onPostExecute on the main thread; the raw
		// type passes results as Object.
		AsyncTask task = new AsyncTask() {
			@Override
			protected void onPostExecute(Object o) {
				this.setAdvertisingId((String)o);
			}

			@Override
			protected Object doInBackground(Object[] params) {
				// The cast holds because execute passes a Void[].
				return fetchAdvertisingId((Void[])params);
			}

			protected String fetchAdvertisingId(Void... params) {

				com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = null;
				try {
					// This Play services call blocks, which is why it runs in doInBackground and
					// not on the main thread.
					adInfo =  com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());

				} catch (GooglePlayServicesNotAvailableException e2) {
					e2.printStackTrace();
				} catch (GooglePlayServicesRepairableException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String adId = null;
				try {
					// adInfo is null after any failure above, which gives "".
					adId = adInfo!=null?adInfo.getId():"";
				} catch (Exception e) {
					e.printStackTrace();
				}
				return adId;

			}

			protected void setAdvertisingId(String advertisingId){
				AdvertisingId = advertisingId;
			}
		};

		task.execute(new Void[0]);
	}

}

/*
 * Static factories for banner, maintenance, notice, device, tag and push-setting requests. Each
 * method returns a new object built from exactly the arguments it receives, in the same order,
 * with no checks or defaults added here; whatever validation and sending happens belongs to the
 * returned classes. Callers hold the result and run it themselves.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaListener.ApiListener;

/**
 * API 요청 팩토리
 */
public class RequestFactory {
    public static BannerRequestTask makeBannerRequest(Activity activity, MocaaListener.ApiListener callback) {
        return new BannerRequestTask(activity, callback);
    }

    public static GetMaintenanceTask makeMaintenanceRequest(Activity activity, MocaaListener.ApiListener callback) {
        return new GetMaintenanceTask(activity, callback);
    }

    public static NoticeTask makeNoticeRequest(Activity activity, MocaaListener.ApiListener callback) {
        return new NoticeTask(activity, callback);
    }

    public static DeviceRegistApi makeRegistDeviceRequest(final Activity activity, final ApiListener listener) {
        return new DeviceRegistApi(activity, listener);
    }
    
    /**
     * The account number and push id are passed on as given; a null pushId is not replaced.
     */
    public static DeviceUpdateApi makeUpdateDeviceRequest(final Activity activity, final int gameAccountNo, final String pushId, final ApiListener listener) {
        return new DeviceUpdateApi(activity, gameAccountNo, pushId, listener);
    }
    
    public static DeleteDeviceTask makeDeleteDeviceRequest(Activity activity, final ApiListener listener) {
        return new DeleteDeviceTask(activity,listener);
    }
    
    /**
     * Builds a PushRegisterTask from the push send id, despite the method's name.
     */
    public static PushRegisterTask makeOpenLogRequest(Activity activity, final int pushSendId,
            ApiListener listener) {
        return   new PushRegisterTask(activity, pushSendId, listener);
    }
    
    /**
     * Device-tag deletion; makeDeleteTagRequest below builds a different class from the same
     * arguments.
     */
    public static DeviceTagDeleteTask makeDeleteDeviceTagRequest(Activity activity, final String tag, ApiListener apiListener) {
        return new DeviceTagDeleteTask(activity, tag,  apiListener);
    }

    public static TagRegistApi makeRegistTagRequest(final Activity activity, final String tag, final ApiListener listener) {
        return new TagRegistApi(activity, tag, listener);
    }
    
    public static DeleteTagTask makeDeleteTagRequest(Activity activity, final String tag, ApiListener apiListener) {
        return new DeleteTagTask(activity, tag,  apiListener);
    }
    
    /**
     * The tag string is the only data passed besides the activity and listener.
     */
    public static PushUpdateApi makeUpdatePushNotificationRequest(final Activity activity, final String tag, final ApiListener listener) {
        return new PushUpdateApi(activity, tag, listener);
    }
    
    public static GetPushNotificationTask makeGetPushNotificationRequest(Activity activity, final String identityKey, ApiListener apiListener) {
        return new GetPushNotificationTask(activity, identityKey, apiListener);
    }
    
    /**
     * The four flags are positional and all boolean, so swapping two still compiles; they reach
     * PushSettingApi in this exact order.
     */
    public static PushSettingApi makeSetPushNotificationRequest(final Activity activity, final boolean pushEnable, final boolean nightPushPossibility,
            final boolean pushMsgAuthPushEnable, final boolean ad, final ApiListener listener) {
        return new PushSettingApi(activity, pushEnable, nightPushPossibility, pushMsgAuthPushEnable, ad, listener);
    }
}

package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

/**
 * API 요청 팩토리
 */
public class RequestFactory {
    /**
     * Each factory method only constructs the task. Nothing is sent until the caller runs it, and
     * the callback is handed over unchanged.
     */
    public static BannerRequestTask makeBannerRequest(Activity activity, MocaaListener.ApiListener callback) {
        return new BannerRequestTask(activity, callback);
    }

    public static GetMaintenanceTask makeMaintenanceRequest(Activity activity, MocaaListener.ApiListener callback) {
        return new GetMaintenanceTask(activity, callback);
    }

    public static NoticeTask makeNoticeRequest(Activity activity, MocaaListener.ApiListener callback) {
        return new NoticeTask(activity, callback);
    }
}

/*
 * Static factories that build the log-request task objects from their arguments, choosing the Game
 * or Platform target by the method called. Each call creates a new object; the arguments are
 * passed on without changes.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

/**
 * API 요청 팩토리
 *
 */
public class LogRequestFactory {
    public static LogDeviceTask makeDeviceLogRequest(Activity activity, MocaaListener.ApiListener listener) {
        return new LogDeviceTask(activity, listener);
    }

    public static LogApiTask makeGameLogRequest(Activity mainActivity, String code, String result, String content, MocaaListener.ApiListener listener) {
        // Only the target differs from makePlatformLogRequest's string overload; argument order is
        // the same.
        return new LogApiTask(LogApiTask.ApiTarget.Game, mainActivity, code, result, content, listener);
    }

    public static LogApiTask makePlatformLogRequest(Activity mainActivity, String code, String result, String content, MocaaListener.ApiListener listener) {
        return new LogApiTask(LogApiTask.ApiTarget.Platform, mainActivity, code, result, content, listener);
    }

    /**
     * Overload picked when content is a JSONObject; note content comes first here but after result
     * in the string overload, and the constructor receives it in that same position.
     */
    public static LogApiTask makePlatformLogRequest(Activity mainActivity, JSONObject content, String code, String result, MocaaListener.ApiListener listener) {
        return new LogApiTask(LogApiTask.ApiTarget.Platform, mainActivity, content, code, result, listener);
    }

    /**
     * The only factory here that takes no Activity.
     */
    public static LogSessionApi makeSessionMonitorRequest(MocaaListener.ApiListener listener) {
        return new LogSessionApi(listener);
    }
}

/*
 * A single static factory that builds a BinaryUploadTask from a target, binary data held as a
 * String, and a callback.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

/**
 * API 요청 팩토리
 */
public class UploadRequestFactory {
    public static BinaryUploadTask makeUploadBinaryRequest(Activity activity, String target, String binary, MocaaListener.ApiListener callback) {
        return new BinaryUploadTask(activity, target, binary, callback);
    }
}

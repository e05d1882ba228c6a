/*
 * Wraps a Bundle so it can cross a Binder call. writeToParcel writes only the Bundle, and CREATOR
 * reads it back with this class's loader, so custom Parcelable values inside the Bundle can be
 * rebuilt.
 */
package com.valralio.ipc.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The caller's configuration, handed to the store service with the handshake as it is.
 */
public class ApiConfigData implements Parcelable {
    private final Bundle config;

    public ApiConfigData(Bundle config) {
        this.config = config;
    }

    public static final Parcelable.Creator<ApiConfigData> CREATOR = new Parcelable.Creator<ApiConfigData>() {
        @Override
        public ApiConfigData createFromParcel(Parcel source) {
            return new ApiConfigData(source.readBundle(ApiConfigData.class.getClassLoader()));
        }

        @Override
        public ApiConfigData[] newArray(int size) {
            return new ApiConfigData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(this.config);
    }
}

/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), which no registry here serves.
 * Called members only: it registers this app for a sender and reads a delivered message's type.
 * Messages themselves are broadcasts that a test or sample sends as GCM would.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private static final Map<String, String> registrations = new HashMap<>();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** One registration id per app and sender; a sender id must be a project number. */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || !TextUtils.isDigitsOnly(senderIds[0]) || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = context.getPackageName() + "/" + TextUtils.join(",", senderIds);
        synchronized (registrations) {
            if (!registrations.containsKey(key)) {
                registrations.put(key, senderIds[0] + ":" + UUID.randomUUID().toString().replace("-", ""));
            }
            return registrations.get(key);
        }
    }

    /** A delivered message carries its type in "message_type"; a plain message has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}

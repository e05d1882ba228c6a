package com.welbelor.mocaa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's "purchases updated" broadcast while Google Play billing is bound. Nothing
 * waits on it, so it only logs.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the intent's action is read.
        Logger.logDebug(Logger.ApiModule.MocaaBilling.toString(), "purchases updated: " + intent.getAction());
    }
}

/*
 * Chooses the binder variant: true gives the free-pass binder, false the standard in-app purchase
 * binder, both built from the same arguments.
 */
package com.valralio.service.binder;

import android.content.Context;

import com.valralio.ipc.common.ApiConfigData;
import com.valralio.service.ServiceBinder;

public final class BinderFactory {
    public static ServiceBinder newInstance(boolean isFreePass, Context context, String clientId, ApiConfigData apiConfig) {
        ServiceBinder serviceBinder = null;

        if (isFreePass) {
            serviceBinder = new FreePassServiceBinder(context, clientId, apiConfig);
        } else {
            serviceBinder = new IapServiceBinder(context, clientId, apiConfig);
        }
        return serviceBinder;
    }
}

/*
 * Binds to the in-app purchase service component in the store package, after checking that the
 * package manager can resolve it. Callers are accepted only when their uid passes SignatureChecker
 * against one stored hash. hasComponent reports whether the service exists without binding, using
 * the same component and action as bindService.
 */
package com.valralio.service.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;

import com.valralio.ipc.common.ApiConfigData;
import com.valralio.service.ServiceBinder;
import com.valralio.service.error.ServiceException;
import com.valralio.security.CallerValidator;
import com.valralio.security.SignatureChecker;

import java.util.ArrayList;

class IapServiceBinder extends ServiceBinder {
    private CallerValidator validator = null;

    /**
     * Passed to SignatureChecker as the single accepted hash.
     */
    private final String signatureHash = "be4082453e06da85fcd8ca54610d9afc4a67fafd";

    public IapServiceBinder(Context context, String clientId, ApiConfigData apiConfig) {
        super(context, clientId, apiConfig);

        ArrayList<String> hashes = new ArrayList<>();
        hashes.add(this.signatureHash);

        this.validator = new SignatureChecker(context, hashes);
    }

    protected boolean isCallerValid() {
        // Called from the handshake callback, so the uid checked is that of the remote service
        // process.
        return this.validator.isValid(Binder.getCallingUid());
    }

    protected void bindService(Context context, ServiceConnection connection) throws ServiceException {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.valralio.ipc.iap.IapService"));
        intent.setAction("com.valralio.ipc.iap.IapService.ACTION");

        // Resolving first reports a missing service as a ServiceException before any bind is
        // attempted.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            throw new ServiceException("IapService is not existed in OneStore Service!!");
        }
        // BIND_AUTO_CREATE starts the service if it is not already running.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public boolean hasComponent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.valralio.ipc.iap.IapService"));
        intent.setAction("com.valralio.ipc.iap.IapService.ACTION");

        // Mirrors the check in bindService, so a true result means binding will not throw for a
        // missing service.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return false;
        }
        return true;
    }
}

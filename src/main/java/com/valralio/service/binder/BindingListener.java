/*
 * Receives each outcome of a ServiceBinder bind attempt, including the connected service and its
 * crypto session.
 */
package com.valralio.service.binder;

import com.valralio.crypto.HybridCrypto;
import com.valralio.ipc.remote.IRequestService;

public interface BindingListener {
    void onConnected(IRequestService service, HybridCrypto session);

    void onDisconnected();

    void onTryBindTimeout();

    void onNotAllowed();

    void onPermissionRequired();
}

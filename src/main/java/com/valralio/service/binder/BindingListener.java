package com.valralio.service.binder;

import com.valralio.crypto.HybridCrypto;
import com.valralio.ipc.service.IOneStoreService;

public interface BindingListener {
    void onConnected(IOneStoreService service, HybridCrypto session);

    void onDisconnected();

    void onTryBindTimeout();

    void onNotAllowed();

    void onPermissionRequired();
}

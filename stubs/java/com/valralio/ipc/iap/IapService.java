/*
 * Stand-in for the store app's IapService (package com.skt.skaf.OA00018282), the billing host that
 * com.valralio binds to. It is not the store: it answers the handshake as a host would, with a key
 * pair of its own and the library's crypto classes, and keeps one session per client. It is not
 * signed with the store's certificate, so the library's caller check refuses it. Tests and samples
 * register its binder with Robolectric.
 */
package com.valralio.ipc.iap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.valralio.crypto.CryptoFactory;
import com.valralio.crypto.CryptoProvider;
import com.valralio.crypto.HybridCrypto;
import com.valralio.crypto.RsaKeyHolder;
import com.valralio.ipc.common.ApiConfigData;
import com.valralio.ipc.common.IHandShakeCallback;
import com.valralio.ipc.remote.IRequestService;
import com.valralio.ipc.remote.IResultCallback;

import java.security.KeyPair;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IapService extends Service {
    public static final String PACKAGE = "com.skt.skaf.OA00018282";
    public static final String ACTION = "com.valralio.ipc.iap.IapService.ACTION";

    private final Map<String, HybridCrypto> sessions = new HashMap<>();
    private final Map<String, String> uniqueIds = new HashMap<>();

    private final IRequestService.Stub binder = new IRequestService.Stub() {
        @Override
        public void requestHandShake(String packageName, IHandShakeCallback callback, String clientKey, ApiConfigData configData) throws RemoteException {
            CryptoProvider provider = CryptoFactory.make();
            PublicKey clientPublicKey = clientKey == null ? null : provider.getPublicKey(clientKey);
            if (clientPublicKey == null) {
                callback.onNotAllowed();
                return;
            }
            KeyPair hostPair = provider.generateKeyPair();
            sessions.put(packageName, new HybridCrypto(new RsaKeyHolder(clientPublicKey, hostPair.getPrivate()), provider));
            callback.onCompleted(provider.getEncodedKey(hostPair.getPublic()));
        }

        @Override
        public String getUniqueId(String packageName) {
            if (!uniqueIds.containsKey(packageName)) {
                uniqueIds.put(packageName, UUID.randomUUID().toString());
            }
            return uniqueIds.get(packageName);
        }

        @Override
        public Intent makeIntent(String packageName, IResultCallback callback, String groupId) {
            return null;
        }

        @Override
        public void requestCommand(String packageName, IResultCallback callback, String groupId, String request) throws RemoteException {
            callback.onError(request, -1, "the stand-in store serves no commands");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The host side of a client's session, for checking what the client encrypts. */
    public HybridCrypto getSession(String packageName) {
        return sessions.get(packageName);
    }
}

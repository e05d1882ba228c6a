/*
 * Binds to a remote request service and runs a key handshake before handing the connection to a
 * listener. bindAsync delegates the actual bind to a subclass. When the system connects,
 * BindConnection makes an RSA key pair, starts a ten-second timeout and sends the public key with
 * the client id and config. HandShakeCallback then receives the service's public key and checks
 * the caller through the subclass. It either passes the service and HybridCrypto session to the
 * listener or reports refusal and unbinds. The context and listener are held weakly, so their
 * events are dropped once either is collected.
 */
package com.valralio.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.valralio.crypto.CryptoFactory;
import com.valralio.crypto.CryptoProvider;
import com.valralio.crypto.HybridCrypto;
import com.valralio.crypto.RsaKeyHolder;
import com.valralio.ipc.common.ApiConfigData;
import com.valralio.ipc.common.IHandShakeCallback;
import com.valralio.ipc.remote.IRequestService;
import com.valralio.service.binder.BindingListener;
import com.valralio.service.error.ServiceException;

import java.lang.ref.WeakReference;
import java.security.KeyPair;

public abstract class ServiceBinder {
    /**
     * Weak so this object does not keep the context alive; bindAsync and unbind do nothing once it
     * is cleared.
     */
    private WeakReference<Context> contextRef = null;
    private WeakReference<BindingListener> listenerRef = null;
    private String clientId = null;
    private ServiceConnection serviceConnection = null;
    private IHandShakeCallback callback = null;
    private TimeoutHandler timeoutHandler = null;
    private IRequestService service = null;
    private HybridCrypto session = null;
    private ApiConfigData apiConfig = null;
    /**
     * Set only after bindService returns, so unbind calls unbindService only once per successful
     * bind.
     */
    private boolean bound = false;


    protected ServiceBinder(Context context, String clientId, ApiConfigData apiConfig) {
        this.contextRef = new WeakReference<>(context);

        this.clientId = clientId;
        this.apiConfig = apiConfig;

        this.serviceConnection = new BindConnection();
        this.callback = new HandShakeCallback();
        this.timeoutHandler = new TimeoutHandler(context);
    }

    /**
     * Drops the service and session so their keys are not reused after a disconnect or release.
     */
    private void resetSession() {
        this.service = null;
        this.session = null;
    }

    private void release() {
        unbind();
        resetSession();
    }

    private void notifyNotAllowed() {
        // listenerRef is only assigned by bindAsync, so this requires bindAsync to have run first.
        BindingListener listener = this.listenerRef.get();

        if (listener != null) {
            listener.onNotAllowed();
        }
    }

    protected abstract boolean isCallerValid();

    protected abstract void bindService(Context context, ServiceConnection connection) throws ServiceException;

    public void bindAsync(BindingListener listener) throws ServiceException {
        Context context = this.contextRef.get();

        if (context != null) {
            this.listenerRef = new WeakReference<>(listener);
            // If bindService throws, bound stays false while the listener is already recorded.
            bindService(context, this.serviceConnection);
            this.bound = true;
        }
    }

    public void unbind() {
        Context context = this.contextRef.get();

        if (context != null) {
            if (this.bound) {
                context.unbindService(this.serviceConnection);
                this.bound = false;
                resetSession();
            }
        }
    }

    public abstract boolean hasComponent(Context context);

    private class BindConnection implements ServiceConnection {
        private BindConnection() {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns null for a null binder, in which case no handshake starts.
            ServiceBinder.this.service = IRequestService.Stub.asInterface(service);

            if (ServiceBinder.this.service != null) {
                CryptoProvider cryptoProvider = CryptoFactory.make();
                KeyPair pairKey = cryptoProvider.generateKeyPair();

                // Only the private key is known now; the service's public key is filled in by
                // onCompleted.
                RsaKeyHolder key = new RsaKeyHolder(null, pairKey.getPrivate());
                ServiceBinder.this.session = new HybridCrypto(key, cryptoProvider);
                try {
                    // Armed before the remote call, so a handshake that never calls back reports
                    // onTryBindTimeout after 10 seconds; each callback method cancels it.
                    timeoutHandler.startTimeout(10);
                    ServiceBinder.this.service.requestHandShake(ServiceBinder.this.clientId, callback, cryptoProvider.getEncodedKey(pairKey.getPublic()), apiConfig);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            BindingListener listener = ServiceBinder.this.listenerRef.get();

            if (listener != null) {
                listener.onDisconnected();
            }

            // The listener is told first, then the session is cleared; bound stays true so a later
            // unbind still releases the binding.
            ServiceBinder.this.resetSession();
        }
    }

    private class TimeoutHandler extends Handler {
        protected TimeoutHandler(Context context) {
            // Posting to the main looper makes timeout delivery run on the main thread regardless
            // of the caller's thread.
            super(context.getMainLooper());
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            // What 0 is the only message used, both to post and to cancel the timeout.
            if (msg.what == 0) {
                BindingListener listener = ServiceBinder.this.listenerRef.get();
                if (listener != null) {
                    listener.onTryBindTimeout();
                }
            }
        }

        public void cancelTimeout() {
            removeMessages(0);
        }

        public void startTimeout(int interval) {
            // Non-positive intervals arm nothing; 10 becomes a 10000 ms delay.
            if (interval > 0) {
                sendEmptyMessageDelayed(0, (interval * 1000));
            }
        }
    }

    private class HandShakeCallback extends IHandShakeCallback.Stub {

        @Override
        public void onCompleted(String key) {
            timeoutHandler.cancelTimeout();

            // Inside this callback Binder.getCallingUid is the uid of the process invoking it,
            // which the subclass checks.
            if (isCallerValid()) {
                // Decoding the returned key completes the session so it can now encrypt data for
                // the service.
                session.getkey().setEncryptKey(session.getCrypto().getPublicKey(key));

                BindingListener listener = ServiceBinder.this.listenerRef.get();
                if (listener != null) {
                    listener.onConnected(service, session);
                }
            } else {
                notifyNotAllowed();
                release();
            }
        }

        @Override
        public void onNotAllowed() {
            timeoutHandler.cancelTimeout();

            notifyNotAllowed();
            release();
        }

        @Override
        public void onNotPermissionGranted() {
            timeoutHandler.cancelTimeout();

            BindingListener listener = ServiceBinder.this.listenerRef.get();
            if (listener != null) {
                listener.onPermissionRequired();
            }
            // Unbinds and clears the session only after the listener has been told.
            release();
        }
    }
}

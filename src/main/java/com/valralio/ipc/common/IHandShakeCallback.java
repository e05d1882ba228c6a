/*
 * Binder interface for the three answers to a handshake. Stub is the receiving side: onTransact
 * checks the interface token and sends each transaction code to the matching abstract method.
 * asInterface gives back the local object when the binder lives in this process and a Proxy
 * otherwise. Proxy is the sending side: it writes each call into a parcel sent with FLAG_ONEWAY,
 * so the caller never waits and no reply parcel is used.
 */
package com.valralio.ipc.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The store service's answer to a handshake; all three methods are one-way.
 */
public interface IHandShakeCallback extends IInterface {

    public abstract static class Stub extends Binder implements IHandShakeCallback {
        /**
         * Both ends must use this exact string: Proxy writes it as the interface token and
         * enforceInterface in onTransact checks it.
         */
        private static final String DESCRIPTOR = "com.valralio.ipc.iap.HandShakeCallback";
        /**
         * The codes are positional, so both ends must number the three methods the same way or
         * calls reach the wrong method.
         */
        private static final int TRANSACTION_onCompleted = (IBinder.FIRST_CALL_TRANSACTION + 0);
        private static final int TRANSACTION_onNotAllowed = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_onNotPermissionGranted = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHandShakeCallback asInterface(IBinder binder) {
            // A null binder gives null rather than a proxy.
            if (binder == null) {
                return null;
            }

            IInterface result = binder.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface finds the Stub only when the binder is this process's own
            // object, and calls then skip parceling entirely.
            if ((null != result) && (result instanceof IHandShakeCallback)) {
                return (IHandShakeCallback) result;
            }

            return new IHandShakeCallback.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onCompleted: {
                    // enforceInterface throws SecurityException when the token in the parcel
                    // differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    this.onCompleted(data.readString());
                    return true;
                }
                case TRANSACTION_onNotAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNotAllowed();
                    return true;
                }
                case TRANSACTION_onNotPermissionGranted: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNotPermissionGranted();
                    return true;
                }
                // Answers a caller that asks the binder for its descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHandShakeCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCompleted(String key) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // With FLAG_ONEWAY the reply is null and transact returns without waiting, so
                    // exceptions on the receiving side never reach this caller.
                    this.mRemote.transact(TRANSACTION_onCompleted, data, null, FLAG_ONEWAY);
                } finally {
                    // The parcel goes back to the pool even when transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onNotAllowed() throws RemoteException {
                transactEmpty(TRANSACTION_onNotAllowed);
            }

            @Override
            public void onNotPermissionGranted() throws RemoteException {
                transactEmpty(TRANSACTION_onNotPermissionGranted);
            }

            /**
             * Shared by both no-argument calls, whose parcels carry only the interface token.
             */
            private void transactEmpty(int code) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(code, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /** key: the service's encoded RSA public key. */
    void onCompleted(String key) throws RemoteException;
    void onNotAllowed() throws RemoteException;
    void onNotPermissionGranted() throws RemoteException;
}

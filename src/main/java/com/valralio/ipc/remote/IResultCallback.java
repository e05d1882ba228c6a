/*
 * Carries the outcome of a request from the service back to the client that supplied the binder.
 * The service side holds a Proxy and calls onResponse for a result or onError with the request, a
 * code and a message. Both are one-way, so the sender never waits and exceptions thrown by the
 * receiving implementation do not reach it. The receiving side extends Stub, whose onTransact
 * reads the fields in the order the Proxy wrote them.
 */
package com.valralio.ipc.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultCallback extends IInterface {

    public abstract static class Stub extends Binder implements IResultCallback {
        /**
         * Must match on both ends; enforceInterface rejects a call whose token differs.
         */
        private static final String DESCRIPTOR = "com.valralio.ipc.iap.ResultIap";
        private static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 0);
        private static final int TRANSACTION_onResponse = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same-process callers get the local object back, so calls skip parceling; others get a
         * Proxy.
         */
        public static IResultCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface result = binder.queryLocalInterface(DESCRIPTOR);
            if ((null != result) && (result instanceof IResultCallback)) {
                return (IResultCallback) result;
            }

            return new IResultCallback.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read order of request, code, then message matches the writes in
                    // Proxy.onError.
                    final String request = data.readString();
                    final int errorCode = data.readInt();
                    final String message = data.readString();

                    // No reply is written because the call arrives one-way.
                    this.onError(request, errorCode, message);
                    return true;
                }
                case TRANSACTION_onResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    final String response = data.readString();

                    this.onResponse(response);
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IResultCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns once the transaction is handed to the binder; the receiving object runs
             * onError asynchronously.
             */
            @Override
            public void onError(String request, int errorCode, String message) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(request);
                    data.writeInt(errorCode);
                    data.writeString(message);
                    this.mRemote.transact(TRANSACTION_onError, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onResponse(String response) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(response);
                    this.mRemote.transact(TRANSACTION_onResponse, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Declaration order is independent of the transaction codes, which come from the constants
     * above.
     */
    void onResponse(String response) throws RemoteException;
    void onError(String request, int errorCode, String message) throws RemoteException;
}

/*
 * Defines the Binder contract a client uses to reach a remote request service, with Stub as the
 * receiving side and Proxy as the calling side. Proxy writes each call's arguments into a Parcel
 * under a transaction code, and Stub.onTransact reads them back in the same order before calling
 * the abstract method an implementation supplies. The handshake and command calls are one-way and
 * answer only through the callback binders they carry, while getUniqueId and makeIntent block for
 * a reply. Both processes must share the descriptor and the code numbering for calls to match.
 */
package com.valralio.ipc.remote;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.valralio.ipc.common.ApiConfigData;
import com.valralio.ipc.common.IHandShakeCallback;

public interface IRequestService extends IInterface {

    public abstract static class Stub extends Binder implements IRequestService {
        /**
         * Token written at the head of every call and checked by enforceInterface on arrival, so a
         * Parcel meant for another interface is rejected rather than misread.
         */
        private static final String DESCRIPTOR = "com.valralio.ipc.iap.RequestBinder";
        /**
         * Codes are fixed offsets from FIRST_CALL_TRANSACTION; renumbering one sends peers built
         * with the old numbers to the wrong method.
         */
        private static final int TRANSACTION_requestHandShake = (IBinder.FIRST_CALL_TRANSACTION + 0);
        private static final int TRANSACTION_getUniqueId = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_makeIntent = (IBinder.FIRST_CALL_TRANSACTION + 2);
        private static final int TRANSACTION_requestCommand = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface can find it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object itself when the binder lives in this
         * process, and otherwise a Proxy that parcels every call.
         */
        public static IRequestService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((null != iInterface) && (iInterface instanceof IRequestService)) {
                return (IRequestService) iInterface;
            }

            return new IRequestService.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads fields in exactly the order the matching Proxy method writes them, so
         * any change must be made on both sides together.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_requestHandShake: {
                    data.enforceInterface(DESCRIPTOR);
                    final String pkg = data.readString();
                    final IHandShakeCallback callback = IHandShakeCallback.Stub.asInterface(data.readStrongBinder());
                    final String publicKey = data.readString();
                    // A leading int of 0 marks a null config and anything else means the
                    // Parcelable follows, mirroring the 1 or 0 the Proxy writes.
                    final ApiConfigData config = 0 != data.readInt() ? ApiConfigData.CREATOR.createFromParcel(data) : null;

                    // One-way call, so nothing is written to reply, which the caller passed as
                    // null.
                    this.requestHandShake(pkg, callback, publicKey, config);
                    return true;
                }
                case TRANSACTION_getUniqueId: {
                    data.enforceInterface(DESCRIPTOR);
                    final String pkg = data.readString();

                    final String result = this.getUniqueId(pkg);
                    // The no-exception header goes first so that Proxy.readException finds it
                    // before the string.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_makeIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    final String pkg = data.readString();
                    final IResultCallback callback = IResultCallback.Stub.asInterface(data.readStrongBinder());
                    final String groupId = data.readString();

                    final Intent intent = this.makeIntent(pkg, callback, groupId);
                    reply.writeNoException();
                    // A 0 flag lets a null Intent cross the boundary; the Proxy turns it back into
                    // null.
                    if (intent != null) {
                        reply.writeInt(1);
                        intent.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_requestCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    final String pkg = data.readString();
                    final IResultCallback callback = IResultCallback.Stub.asInterface(data.readStrongBinder());
                    final String groupId = data.readString();
                    final String packet = data.readString();

                    this.requestCommand(pkg, callback, groupId, packet);
                    return true;
                }
                // Answers a descriptor query from the Binder framework with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: wraps a binder from another process and turns each method into a
         * transaction on it.
         */
        private static class Proxy implements IRequestService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * With FLAG_ONEWAY the transaction returns without waiting and no reply Parcel is
             * used, so the outcome reaches the client only through the callback. A null callback
             * is sent as a null binder, which asInterface on the receiving side turns back into
             * null.
             */
            @Override
            public void requestHandShake(
                    String packageName, IHandShakeCallback callback, String publicKey, ApiConfigData configData) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(publicKey);
                    if (configData != null) {
                        data.writeInt(1);
                        configData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_requestHandShake, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }

            /**
             * Blocks until the service replies; readException rethrows an exception the service
             * reported, and both Parcels are recycled in finally even when the transaction fails.
             */
            @Override
            public String getUniqueId(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_getUniqueId, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public Intent makeIntent(String packageName, IResultCallback iapResultCallback, String groupId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Intent intent;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(iapResultCallback != null ? iapResultCallback.asBinder() : null);
                    data.writeString(groupId);
                    this.mRemote.transact(TRANSACTION_makeIntent, data, reply, 0);
                    reply.readException();
                    // Reads the flag written by onTransact: 1 means an Intent follows, 0 yields
                    // null.
                    if (0 != reply.readInt()) {
                        intent = Intent.CREATOR.createFromParcel(reply);
                    } else {
                        intent = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return intent;
            }

            /**
             * One-way like requestHandShake; the command's result arrives later on the given
             * IResultCallback.
             */
            @Override
            public void requestCommand(String packageName, IResultCallback iapResultCallback, String groupId, String request) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(iapResultCallback != null ? iapResultCallback.asBinder() : null);
                    data.writeString(groupId);
                    data.writeString(request);
                    this.mRemote.transact(TRANSACTION_requestCommand, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }
        }
    }

    /**
     * Declaration order here does not affect the wire format; the transaction constants alone fix
     * which code each call uses.
     */
    void requestHandShake(String packageName, IHandShakeCallback callback, String publicKey, ApiConfigData configData) throws RemoteException;
    String getUniqueId(String packageName) throws RemoteException;
    Intent makeIntent(String packageName, IResultCallback iapResultCallback, String groupId) throws RemoteException;
    void requestCommand(String packageName, IResultCallback iapResultCallback, String groupId, String request) throws RemoteException;
}

/*
 * Lets a caller hand an IResultCallback binder to the other process through a single blocking
 * call. The Proxy writes the callback's binder, waits for the reply, and rethrows any exception
 * the receiver reports. The Stub reads the binder, converts it back with
 * IResultCallback.Stub.asInterface and passes it to saveCallback.
 */
package com.valralio.ipc.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISavingCallback extends IInterface {

    public abstract static class Stub extends Binder implements ISavingCallback {
        private static final String DESCRIPTOR = "com.valralio.ipc.iap.SavingCallbackRequestBinder";
        private static final int TRANSACTION_saveCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, otherwise a Proxy; a
         * null binder stays null.
         */
        public static ISavingCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            final IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof ISavingCallback)) {
                return (ISavingCallback) iInterface;
            }

            return new ISavingCallback.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Case order in the switch does not matter, since each code is matched exactly.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_saveCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder sent by the Proxy comes back here as a null callback.
                    final IResultCallback callback = IResultCallback.Stub.asInterface(data.readStrongBinder());
                    this.saveCallback(callback);
                    // The reply carries only the exception header, which Proxy.readException
                    // consumes.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISavingCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void saveCallback(IResultCallback callback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(null != callback ? callback.asBinder() : null);
                    // Flags of 0 make this call synchronous, so saveCallback has returned on the
                    // other side before this line completes.
                    this.mRemote.transact(TRANSACTION_saveCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void saveCallback(IResultCallback iResultCallback) throws RemoteException;

}

/*
 * Carries each new BackupState from the backup manager service to a settings-page client in one
 * blocking Binder call. The client extends Stub and implements onStateChange. The service wraps
 * the client's binder with asInterface, which returns the object itself within one process and a
 * Proxy otherwise. Proxy writes the token, then a presence flag, then the state; onTransact reads
 * them back in that order before calling onStateChange.
 */
package com.amazon.device.backup.settingspagehelpers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the backup manager service pushes each new {@link BackupState}.
 */
public interface IBackupStateObserver extends IInterface {

    void onStateChange(BackupState state) throws RemoteException;

    /**
     * Members of an interface are implicitly public and a nested class is implicitly static, so
     * callers reach this as IBackupStateObserver.Stub.
     */
    abstract class Stub extends Binder implements IBackupStateObserver {
        private static final String DESCRIPTOR =
                "com.amazon.device.backup.settingspagehelpers.IBackupStateObserver";
        static final int TRANSACTION_onStateChange = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBackupStateObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // instanceof is false for null, so a binder with no local interface under DESCRIPTOR
            // falls through to Proxy without a separate null check.
            return (iin instanceof IBackupStateObserver) ? (IBackupStateObserver) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStateChange:
                    data.enforceInterface(DESCRIPTOR);
                    // A zero flag delivers a null state.
                    onStateChange(data.readInt() != 0 ? BackupState.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBackupStateObserver {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStateChange(BackupState state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (state != null) {
                        data.writeInt(1);
                        // The state is written right after the 1 flag; Stub reads the flag first
                        // and parses a BackupState only when the flag is non-zero.
                        state.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onStateChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

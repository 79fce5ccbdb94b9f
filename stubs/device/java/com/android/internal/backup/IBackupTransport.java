/*
 * Stand-in for the device framework's variant of the backup transport interface, which adds
 * startFullRestore(long). Only the members the library calls. The library compiles against this
 * file; under Robolectric the sandbox loads android-all's IBackupTransport instead, which lacks
 * startFullRestore(long), so that call throws NoSuchMethodError there.
 */
package com.android.internal.backup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBackupTransport extends IInterface {

    /** The device's addition: tells the transport that a full restore of this set begins. */
    void startFullRestore(long token) throws RemoteException;

    abstract class Stub extends Binder implements IBackupTransport {
        private static final String DESCRIPTOR = "com.android.internal.backup.IBackupTransport";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBackupTransport asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBackupTransport) {
                return (IBackupTransport) iin;
            }
            // Android's generated asInterface would give a Proxy for a binder from another
            // process. This stub accepts only a local transport and throws otherwise.
            throw new UnsupportedOperationException("Only a transport in this process is supported");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

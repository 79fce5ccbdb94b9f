/*
 * Stand-in for the device framework's variant of the backup service interface, which adds
 * startBackup(boolean) to Android's. Only the members the library calls. The library compiles
 * against this file; under Robolectric the sandbox loads android-all's IBackupManager instead,
 * which lacks startBackup(boolean), so that one call throws NoSuchMethodError there.
 */
package android.app.backup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBackupManager extends IInterface {

    boolean isBackupEnabled() throws RemoteException;

    void setBackupEnabled(boolean isEnabled) throws RemoteException;

    /** The device's addition: runs a backup pass now. */
    void startBackup(boolean userInitiated) throws RemoteException;

    abstract class Stub extends Binder implements IBackupManager {
        private static final String DESCRIPTOR = "android.app.backup.IBackupManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBackupManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBackupManager) {
                return (IBackupManager) iin;
            }
            // Android's generated asInterface wraps a binder from another process in a Proxy. This
            // stub returns only a local object and throws otherwise.
            throw new UnsupportedOperationException("Only a service in this process is supported");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

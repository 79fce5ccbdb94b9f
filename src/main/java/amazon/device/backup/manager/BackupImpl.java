package amazon.device.backup.manager;

import amazon.device.backup.Backup;
import amazon.device.backup.BackupContents;
import amazon.device.backup.BackupOperation;

import android.content.Context;
import android.os.RemoteException;

import com.amazon.dcp.framework.Checks;

/**
 * The Amazon backup implementation for Backup class.
 */
public class BackupImpl extends Backup {

    private final Context mContext;
    private final BackupInfo mBackupInfo;


    /**
     * Create on new instance of the Amazon backup implementation.
     * @param context the Android application context
     * @param backupInfo the backup info describing the backup
     */
    public BackupImpl(final Context context, final BackupInfo backupInfo) {
        // super() must come first, so backupInfo is read before the checks below run.
        super(backupInfo.getDeviceName(), backupInfo.getTime(), backupInfo.isCompatible());

        Checks.checkNotNull(context, IllegalArgumentException.class, "context must not be null");
        mContext = context;

        Checks.checkNotNull(backupInfo, IllegalArgumentException.class, "backup info must not be null");
        mBackupInfo = backupInfo;
    }

    /**
     * Get the Android application context.
     * @return the application context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Get the backup info describing this backup.
     * @return the backup info
     */
    public BackupInfo getBackupInfo() {
        return mBackupInfo;
    }

    /**
     * Start a restore of packages from this backup.
     *
     * @param packageNames the packages to restore from the backup. If this parameter is [], the
     *        backup manager will try to restore all packages for which it has backup data.
     * @return the backup operation, or null if the operation could not be started
     * @throws UnsupportedOperationException if specific packages are requested
     */
    @Override
    public BackupOperation startRestore(final String... packageNames) {
        // Only the empty form, meaning every package with backup data, is accepted.
        if (packageNames.length != 0) {
            throw new UnsupportedOperationException("Restoring specific packages is not yet implemented");
        }

        BackupOperationProxy retval = null;

        try {
            // A fresh binding is made per call and released in finally. The returned proxy keeps
            // only the operation binder.
            AmazonBackupManagerBindHelper serviceBinder =
                    new AmazonBackupManagerBindHelper(mContext);

            IAmazonBackupManager amazonBackupManager = serviceBinder.bind();
            if (amazonBackupManager == null) {
                throw new BackupUnavailableException("Couldn't bind to Amazon backup manager service");
            }

            try {
                // Start a restore with the specified parameters
                int id = mBackupInfo.getId();
                // The restore is identified solely by the backup ID from BackupInfo.
                IBackupOperation operation = amazonBackupManager.startRestore(id);

                retval = new BackupOperationProxy(operation);
            } catch (RemoteException ex) {
                throw new BackupUnavailableException(ex);
            } finally {
                serviceBinder.unbind();
            }
        } catch (BackupUnavailableException ex) {
            // The service is unavailable; report it by returning null
            retval = null;
        }

        return retval;
    }

    /**
     * Get the contents of this backup.
     *
     * @return always <tt>null</tt>; the contents are not available
     */
    @Override
    public BackupContents getContents() {
        // Contents are never fetched for this implementation.
        return null;
    }
}

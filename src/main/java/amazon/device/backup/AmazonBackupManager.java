package amazon.device.backup;

import amazon.device.backup.manager.AmazonBackupManagerBindHelper;
import amazon.device.backup.manager.BackupImpl;
import amazon.device.backup.manager.BackupInfo;
import amazon.device.backup.manager.BackupUnavailableException;
import amazon.device.backup.manager.IAmazonBackupManager;

import android.Manifest;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.dcp.framework.Checks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>
 * Manages your app's data backed up to the cloud through the Amazon backup
 * manager service.
 * </p>
 * <p>
 * To use AmazonBackupManager, you must have the BACKUP permission.
 * </p>
 * <p>
 * This class is not thread-safe.
 * </p>
 * <p>
 * As a best practice, always perform a backup operation after your app performs
 * a task that changes its data. For example, after you add an element to the
 * inventory for your game, you should call doSynchronousBackupNow() method to
 * back up your game's data in the Cloud.
 * </p>
 *
 */
public class AmazonBackupManager {
    private static final String TAG = AmazonBackupManager.class.getSimpleName();

    private final Context mContext;
    private final AmazonBackupManagerBindHelper mBindHelper;

    /**
     * <p>
     * Creates an AmazonBackupManager.
     * </p>
     * <p>
     * This constructor does not automatically schedule a backup. In order to
     * request a backup after modifying files in your app's internal storage you
     * should call doSynchronousBackupNow().
     * </p>
     *
     * @param context Context, usually an Activity.
     * @throws java.lang.IllegalArgumentException if the provided context is null
     */
    public AmazonBackupManager(Context context) {
        Checks.checkNotNull(context, IllegalArgumentException.class,
                "context must not be null");

        // Keeping the application context avoids holding the caller's Activity for the manager's
        // lifetime.
        mContext = context.getApplicationContext();

        // Throws SecurityException when BACKUP is missing. Each public method checks again, as
        // does callServiceSynchronously.
        mContext.enforceCallingOrSelfPermission(Manifest.permission.BACKUP,
                "must have android.permission.BACKUP permission");

        mBindHelper = new AmazonBackupManagerBindHelper(mContext);
    }

    /**
     * Unlike the other constructor, this keeps the context as given and uses the supplied bind
     * helper, which must not be null.
     */
    public AmazonBackupManager(Context context, AmazonBackupManagerBindHelper bindHelper) {
        Checks.checkNotNull(context, IllegalArgumentException.class,
                "context must not be null");

        mContext = context;

        mContext.enforceCallingOrSelfPermission(Manifest.permission.BACKUP,
                "must have android.permission.BACKUP permission");

        Checks.checkNotNull(bindHelper, IllegalArgumentException.class,
                "context must not be null");

        mBindHelper = bindHelper;
    }

    /**
     * <p>
     * Returns the backups available for the given account. To restore a
     * backup, use
     * {@link amazon.device.backup.Backup#startRestore(String...)}.
     * </p>
     *
     * @param accountIdentifier Cloud account identifier.
     * @param backupListFlags   The flags; currently ignored.
     * @param backupListListener listener for partial results; currently ignored.
     * @return A list with the available Backups. When no Backup is available
     *         or the backup service cannot be reached, an empty list is returned.
     * @see amazon.device.backup.AmazonBackupManager.BackupListFlags
     * @see amazon.device.backup.Backup#startRestore(String...)
     * @deprecated This feature is not supported.
     */
    @Deprecated
    @SuppressWarnings("UnusedDeclaration")
    public List<Backup> getAvailableBackups(
            final String accountIdentifier,
            final EnumSet<BackupListFlags> backupListFlags,
            final BackupListListener backupListListener) {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.BACKUP,
                "must have android.permission.BACKUP permission");

        // A holder that carries the result out of the anonymous ServiceCall. The call runs
        // synchronously on this thread.
        final AtomicReference<List<Backup>> availableBackups =
                new AtomicReference<List<Backup>>();
        try {
            callServiceSynchronously(new ServiceCall() {
                @Override
                public void run(IAmazonBackupManager service)
                        throws RemoteException, BackupUnavailableException {
                    BackupInfo[] backupInfoArray =
                            service.getAvailableBackups(accountIdentifier);
                    // A null array is treated like an unreachable service, so the caller gets an
                    // empty list.
                    if (backupInfoArray == null) {
                        throw new BackupUnavailableException(
                                "Error getting available backup info from Amazon backup manager");
                    }
                    List<Backup> backups = new ArrayList<Backup>(backupInfoArray.length);
                    for (BackupInfo backupInfo : backupInfoArray) {
                        backups.add(new BackupImpl(mContext, backupInfo));
                    }
                    availableBackups.set(backups);
                }
            });
        } catch (BackupUnavailableException e) {
            Log.e(TAG, "Error getting available backups", e);
            // The method never returns null: it returns either the built list or this empty list.
            availableBackups.set(Collections.<Backup>emptyList());
        }

        return availableBackups.get();
    }

    /**
     * <p>
     * CAUTION: This method is not implemented. It only logs an error.
     * </p>
     * <p>
     * Registers an object to receive backup operation events.
     * </p>
     *
     * @param observer the observer to be notified
     * @deprecated This feature is not supported.
     */
    @Deprecated
    @SuppressWarnings("UnusedDeclaration")
    public void registerObserver(BackupObserver observer) {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.BACKUP,
                "must have android.permission.BACKUP permission");

        Log.e(TAG, "registerObserver is not implemented");
    }

    /**
     * <p>
     * CAUTION: This method is not implemented. It only logs an error.
     * </p>
     * <p>
     * Unregisters an object from receiving backup operation events.
     * </p>
     *
     * @param observer the observer to be removed
     * @deprecated This feature is not supported.
     */
    @Deprecated
    @SuppressWarnings("UnusedDeclaration")
    public void unregisterObserver(BackupObserver observer) {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.BACKUP,
                "must have android.permission.BACKUP permission");

        Log.e(TAG, "unregisterObserver is not implemented");
    }

    /**
     * <p>
     * This method does not do anything and will always return null.
     * </p>
     *
     * @param operationType either {@link BackupOperationType#Backup} or
     *                      {@link BackupOperationType#Restore}
     * @return always null
     * @deprecated This feature is not supported.
     */
    @Deprecated
    @SuppressWarnings("UnusedDeclaration")
    public BackupOperation getLastSuccessfulOperation(
            BackupOperationType operationType) {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.BACKUP,
                "must have android.permission.BACKUP permission");

        Log.e(TAG, "getLastSuccessfulOperation is not implemented");
        return null;
    }

    /**
     * <p>
     * This method does not do anything and will always return an empty array.
     * </p>
     *
     * @param operationType either {@link BackupOperationType#Backup} or
     *                      {@link BackupOperationType#Restore}
     * @return always an empty array
     * @deprecated This feature is not supported.
     */
    @Deprecated
    @SuppressWarnings("UnusedDeclaration")
    public BackupOperation[] getActiveOperations(
            BackupOperationType operationType) {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.BACKUP,
                "must have android.permission.BACKUP permission");

        Log.e(TAG, "getActiveOperations is not implemented");
        return new BackupOperation[0];
    }

    /**
     * <p>
     * Backs up your application's data immediately. Note that this is a
     * synchronous operation that could take some time depending on how much
     * data is to be backed up and the speed of the cloud service.
     * </p>
     *
     * @return Returns true if backup finished successfully. False if something
     *         went wrong
     */
    @SuppressWarnings("UnusedDeclaration")
    public boolean doSynchronousBackupNow() {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.BACKUP,
                "must have android.permission.BACKUP permission");

        // Stays null when binding fails or the remote call throws.
        final AtomicReference<Boolean> success = new AtomicReference<Boolean>();
        try {
            callServiceSynchronously(new ServiceCall() {
                @Override
                public void run(IAmazonBackupManager service)
                        throws RemoteException, BackupUnavailableException {
                    success.set(service.doSynchronousBackupNow());
                }
            });
        } catch (BackupUnavailableException e) {
            Log.e(TAG, "Error starting backup", e);
        }

        Boolean result = success.get();
        // Null, like false, means the backup did not succeed.
        return result != null && result;
    }

    /**
     * <p>
     * Purges your application's data backed up to the cloud.
     * </p>
     * <p>
     * <strong>Note:</strong> Use of this method requires you to have the
     * BACKUP permission.
     * </p>
     */
    @SuppressWarnings("UnusedDeclaration")
    public void purgeAllData() {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.BACKUP,
                "must have android.permission.BACKUP permission");

        try {
            callServiceSynchronously(new ServiceCall() {
                @Override
                public void run(IAmazonBackupManager service)
                        throws RemoteException, BackupUnavailableException {
                    service.purgeAllData();
                }
            });
        } catch (BackupUnavailableException e) {
            // Failures are only logged; the caller cannot tell whether the purge happened.
            Log.e(TAG, "Error purging data", e);
        }
    }

    /**
     * Binds per call and unbinds in finally, also when the call throws. A failed bind throws
     * before the try, so unbind is not called then.
     */
    private void callServiceSynchronously(ServiceCall call) throws BackupUnavailableException {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.BACKUP,
                "must have android.permission.BACKUP permission");

        IAmazonBackupManager service = mBindHelper.bind();
        if (service == null) {
            throw new BackupUnavailableException("Couldn't bind to Amazon backup manager");
        }

        try {
            call.run(service);
        } catch (RemoteException e) {
            // RemoteException is wrapped so that callers handle a single checked exception type.
            throw new BackupUnavailableException(e);
        } finally {
            mBindHelper.unbind();
        }
    }

    /**
     * One remote operation run against a bound service. Implementations may throw
     * BackupUnavailableException to report a bad reply.
     */
    private interface ServiceCall {
        void run(IAmazonBackupManager service) throws RemoteException, BackupUnavailableException;
    }

    /**
     * <p>
     * Flags for getAvailableBackups(); currently ignored.
     * </p>
     *
     * @see amazon.device.backup.AmazonBackupManager#getAvailableBackups(String,
     * EnumSet, BackupListListener)
     */
    @SuppressWarnings("UnusedDeclaration")
    public enum BackupListFlags {
        AllTimes,
        AllDevices
    }
}

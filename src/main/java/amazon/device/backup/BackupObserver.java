package amazon.device.backup;

/**
 * <p>
 * Provides notification of events related to an Amazon Backup.
 * </p>
 * <p>
 * Observers are registered with
 * <code>AmazonBackupManager.registerObserver(BackupObserver)</code> and
 * removed with <code>AmazonBackupManager.unregisterObserver(BackupObserver)</code>.
 * Both methods are not implemented, so observers are never notified.
 * </p>
 */
public interface BackupObserver {

    /**
     * <p>
     * Notifies the implementation of the BackupObserver
     * interface that a backup operation has started.
     * </p>
     *
     * @param operation the operation that is starting.
     */
    @SuppressWarnings("EmptyMethod")
    void onOperationStart(BackupOperation operation);

    /**
     * <p>
     * Notifies the implementation of the BackupObserver
     * interface that a backup operation has ended.
     * </p>
     *
     * @param operation the operation that has ended.
     * @param operationResult the final backup operation result.
     */
    @SuppressWarnings("EmptyMethod")
    void onOperationEnd(BackupOperation operation, BackupOperationResult operationResult);
}

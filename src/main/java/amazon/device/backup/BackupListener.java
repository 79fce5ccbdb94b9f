package amazon.device.backup;

/**
 * <p>
 * Provides notifications about the status of a backup.
 * </p>
 * <p>
 * When your "onComplete" method is called, we recommend unregistering the
 * registered BackupListener
 * to avoid a possible memory leak.
 * </p>
 *
 * @see amazon.device.backup.AmazonBackupController#registerBackupListener(BackupListener)
 * AmazonBackupController.registerBackupListener(BackupListener)
 * @see amazon.device.backup.AmazonBackupController#scheduleImmediateBackup(BackupListener)
 * AmazonBackupController.scheduleImmediateBackup(BackupListener)
 * @see amazon.device.backup.AmazonBackupController#unregisterBackupListener(BackupListener)
 * AmazonBackupController.unregisterBackupListener(BackupListener)
 */
public interface BackupListener {
    /**
     * <p>
     * Called when a backup begins.
     * </p>
     */
    void onStart();

    /**
     * Called when a backup is finished.
     *
     * @param errorCode
     *            {@link AmazonBackupController#ERROR_CODE_NO_ERROR}, {@link AmazonBackupController#ERROR_CODE_NO_TRANSPORT},
     *            {@link AmazonBackupController#ERROR_CODE_NO_WIFI} or
     *            {@link AmazonBackupController#ERROR_CODE_TRANSPORT_ERROR}
     */
    void onComplete(int errorCode);
}

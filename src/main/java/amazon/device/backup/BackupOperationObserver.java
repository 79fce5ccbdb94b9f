package amazon.device.backup;

/**
 * <p>
 * Provides notifications for backup and restore operations.
 * </p>
 * <p>
 * Clients should always unregister using
 * <code>BackupOperation#unregisterObserver()</code> when they are no longer
 * listening to events.
 * </p>
 */
@SuppressWarnings("UnusedDeclaration")
public interface BackupOperationObserver {

    /**
     * <p>
     * No network connection is available.
     * </p>
     */
    int ERROR_NO_NETWORK_CONNECTION = 0;

    /**
     * <p>
     * The operation timed out.
     * </p>
     */
    int ERROR_TIMEOUT = 1;


    /**
     * <p>
     * Notifies the operation is starting.
     * </p>
     *
     * @param numberOfPackages the number of packages included in this operation.
     */
    @SuppressWarnings("EmptyMethod")
    void onStart(int numberOfPackages);

    /**
     * <p>
     * Notifies the operation is paused.
     * </p>
     */
    @SuppressWarnings("EmptyMethod")
    void onPause();

    /**
     * <p>
     * Notifies the operation has resumed after being paused.
     * </p>
     *
     * @param packageIndex the current package number and index relative to the list of
     *                     applications being backed up or restored.
     * @param packageName  name of the package currently being processed.
     * @see BackupOperationObserver#onPause()
     */
    @SuppressWarnings("EmptyMethod")
    void onResume(int packageIndex, String packageName);

    /**
     * <p>
     * Notifies an update of the operation's progress.
     * </p>
     *
     * @param packageIndex the current package number and index relative to the list of
     *                     applications being backed up or restored.
     * @param packageName  name of the package currently being processed.
     */
    @SuppressWarnings("EmptyMethod")
    void onUpdate(int packageIndex, String packageName);

    /**
     * <p>
     * Notifies the operation is complete.
     * </p>
     *
     * @param result the final operation result.
     */
    void onFinished(BackupOperationResult result);

    /**
     * <p>
     * Notifies an error during the backup/restore.
     * </p>
     *
     * @param errorCode   the error that caused the failure, for example
     *                    {@link #ERROR_NO_NETWORK_CONNECTION} or {@link #ERROR_TIMEOUT}.
     * @param isRecoverable whether the failure was recoverable or not.
     */
    @SuppressWarnings("EmptyMethod")
    void onError(int errorCode, boolean isRecoverable);
}

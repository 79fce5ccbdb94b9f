package amazon.device.backup;

/**
 * <p>
 * Represents a backup or restore operation.
 * </p>
 */
@SuppressWarnings({"UnusedDeclaration", "ProhibitedExceptionDeclared"})
public interface BackupOperation {

    /**
     * <p>
     * Get the parameters of this operation.
     * </p>
     *
     * @return The parameters of this operation.
     */
    BackupOperationParameters getParameters();

    /**
     * <p>
     * Returns the ID of this operation, used to distinguish one backup
     * operation from another.
     * </p>
     *
     * @return the ID of this operation
     * @see BackupOperation
     * @see BackupOperationParameters
     */
    int getId();

    /**
     * @return The statistics for this operation.
     */
    BackupOperationStatistics getStatistics();

    /**
     * @return A progress object compliant with the Android
     *         ProgressBar.
     */
    BackupOperationProgress getProgress();

    /**
     * <p>
     * Cancels the running operation. This method returns immediately.
     * </p>
     * <p>
     * Use the tryToCancel() method to learn whether the operation could be
     * cancelled.
     * </p>
     */
    void cancel();

    /**
     * <p>
     * Tries to cancel the operation.
     * </p>
     *
     * @return a boolean value indicating whether the operation was cancelled
     *         or already cancelled. A false value is returned when the method
     *         could not cancel the execution.
     */
    boolean tryToCancel();

    /**
     * <p>
     * Adds an observer to the current operation.
     * </p>
     *
     * @param observer the observer that will be notified when the operation status
     *                 changes.
     * @see BackupOperationObserver
     */
    void registerObserver(BackupOperationObserver observer);

    /**
     * <p>
     * Removes an observer from the current operation.
     * </p>
     *
     * @param observer the observer to remove.
     * @see BackupOperationObserver
     */
    void unregisterObserver(BackupOperationObserver observer);
}

package amazon.device.backup;

/**
 * <p>
 * Provides a compatible interface for
 * {@link android.widget.ProgressBar} implementations, allowing you to
 * manage BackupOperation progress with a standard Android progress bar.
 * </p>
 * <p>
 * The BackupOperation is composed of a list of steps. These steps are
 * identified by tags - String objects used as unique identifiers. Steps
 * may be nested.
 * </p>
 *
 * @see android.widget.ProgressBar
 */
@SuppressWarnings("UnusedDeclaration")
public interface BackupOperationProgress {

    /**
     * The type representing the entire operation.
     */
    int TYPE_ENTIRE_BACKUP = 0;

    /**
     * The type representing a blocking step.
     */
    int TYPE_BLOCKING = 1;

    /**
     * The type representing a non blocking step.
     */
    int TYPE_NON_BLOCKING = 2;


    /**
     * Returns the tag of the current step.
     *
     * @return the current step tag.
     */
    String getTag();

    /**
     * Returns the step type for this operation.
     *
     * @return the type of the current step, one of the declared step types.
     */
    int getType();

    /**
     * @return the maximum value that the progress can take
     * @see android.widget.ProgressBar#getMax()
     */
    int getMax();

    /**
     * @return the progress value
     * @see android.widget.ProgressBar#getProgress()
     */
    int getProgress();

    /**
     * Request the current step notify the observer with its latest progress.
     */
    void refresh();

    /**
     * Get a reference to all sub operations.
     *
     * @return the sub operations, or an empty array if this operation has no
     * nested structure.
     */
    BackupOperationProgress[] getSubOperations();
}

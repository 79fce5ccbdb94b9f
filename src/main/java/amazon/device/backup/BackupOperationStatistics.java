package amazon.device.backup;

import java.util.Date;

/**
 * <p>
 * Provides statistics associated with a backup.
 * </p>
 */
@SuppressWarnings("UnusedDeclaration")
public class BackupOperationStatistics {

    /**
     * <p>
     * The result for each package.
     * </p>
     */
    public PackageStatistics[] packageStatistics;

    /**
     * <p>
     * The total size of the operation.
     * </p>
     */
    public long size;
    /**
     * <p>
     * The date/time in UTC when the operation was started.
     * </p>
     */
    public Date startTimeUtc;
    /**
     * <p>
     * The date/time in UTC when the operation was completed.
     * </p>
     */
    public Date endTimeUtc;
    /**
     * Indicates the transport used.
     * @see BackupOperationParameters#transportName
     */
    public String transportName;

    /**
     * <p>
     * Indicates the result for the entire operation.
     * </p>
     */
    public BackupOperationResult result;

    /**
     * <p>
     * This structure contains the information about the application identifier,
     * the backup result for that specific application, and its size.
     * </p>
     */
    public static class PackageStatistics {
        /**
         * <p>
         * This is the identifier for the application.
         * </p>
         */
        public PackageIdentifier packageId;
        /**
         * <p>
         * The result for this application.
         * </p>
         */
        public BackupOperationResult result;
        /**
         * <p>
         * This is the backup size for this application.
         * </p>
         */
        public long size;
    }
}

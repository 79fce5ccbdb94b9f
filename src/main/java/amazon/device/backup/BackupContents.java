package amazon.device.backup;

/**
 * <p>
 * Contents information of a backup.
 * </p>
 */
@SuppressWarnings("UnusedDeclaration")
public class BackupContents {

    /**
     * <p>
     * The total size of the backup.
     * </p>
     */
    public long totalSize;

    /**
     * <p>
     * The list of packages included in the backup.
     * </p>
     */
    public Package[] packages;

    /**
     * <p>
     * This structure contains the information about the application identifier
     * and the backup size.
     * </p>
     */
    public static class Package {

        /**
         * <p>
         * This is the identifier for the application.
         * </p>
         */
        public PackageIdentifier packageId;

        /**
         * <p>
         * This is the backup size for this application.
         * </p>
         *
         */
        public long size;
    }
}

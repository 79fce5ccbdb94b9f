package amazon.device.backup;

/**
 * <p>
 * Constants used by backup manager methods or intent actions.
 * </p>
 */
@SuppressWarnings("UnusedDeclaration")
public final class BackupRestoreConstants {

    /**
     * <p>
     * The package name of the backup service.
     * </p>
     */
    public static final String PACKAGE_NAME = "com.amazon.device.backup";


    /**
     * <p>
     * Intent action for restored content.
     * </p>
     */
    public static final String RESTORE_CONTENT_INTENT_ACTION = "com.amazon.backup.intent.RESTORE_CONTENT";

    /**
     * <p>
     * Intent action used to bind to the Amazon backup manager service.
     * </p>
     */
    public static final String ACTION_BIND_TO_AMAZON_BACKUP_MANAGER =
            "com.amazon.device.backup.action.BIND_TO_AMAZON_BACKUP_MANAGER";

    /**
     * <p>
     * Intent action to start a silent restore.
     * </p>
     */
    public static final String ACTION_START_SILENT_RESTORE =
            "com.amazon.device.backup.action.START_SILENT_RESTORE";

    /**
     * <p>
     * Intent category for a backup requested now.
     * </p>
     */
    public static final String CATEGORY_BACKUP_NOW =
            "amazon.intent.category.BACKUP_AND_RESTORE.backup_now";

    /**
     * Holds only constants naming the backup service package, its intent actions and its category.
     * The private constructor prevents instances, so all members are used statically.
     */
    private BackupRestoreConstants() {
        // Don't instantiate this class.
    }
}

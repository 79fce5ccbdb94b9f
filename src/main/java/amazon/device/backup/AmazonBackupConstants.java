package amazon.device.backup;

/**
 * <p>
 * The class storing constants for AmazonBackupManager broadcast intent.
 * </p>
 *
 */
public final class AmazonBackupConstants {

    /**
     * Holds only string constants shared with the backup service and receiving apps. The private
     * constructor keeps anyone from creating an instance, so the constants are always read
     * statically.
     */
    private AmazonBackupConstants() {
    }

    /**
     * <p>
     * Broadcast action sent when it's time for your app to delete the data
     * backed up to the cloud.
     * </p>
     * <p>
     * Include the LISTEN_TO_AMAZON_BACKUP permission in your manifest and
     * register a receiver for the action
     * com.amazon.backup.intent.DELETE_BACKUP. Implement your
     * onReceive(Context, Intent) method as appropriate for your app.
     * </p>
     */
    public static final String ACTION_DELETE_BACKED_UP_DATA
            = "com.amazon.backup.intent.DELETE_BACKUP";

    /**
     * <p>
     * To register a BroadcastReceiver for the
     * {@link amazon.device.backup.AmazonBackupConstants#ACTION_DELETE_BACKED_UP_DATA}
     * intent, include this permission in your manifest.
     * </p>
     */
    public static final String PERMISSION_LISTEN_TO_AMAZON_BACKUP
            = "com.amazon.backup.permission.LISTEN_TO_AMAZON_BACKUP";
}

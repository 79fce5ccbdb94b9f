package amazon.device.backup;

import java.util.Date;

/**
 * <p>
 * Contains data about a specific Backup. Objects of this class represent an
 * existing backup in the Cloud. As such, you do not construct instances of this
 * class, but obtain existing instances via
 * AmazonBackupManager.getAvailableBackups().
 * </p>
 * <p>
 * With an instance of this class, you can find out when the backup was last
 * modified and check whether this Backup is compatible. You can also start to
 * restore this Backup. You can specify that you want to restore all backed-up
 * packages or some specific packages.
 * </p>
 *
 * @deprecated This feature is not supported.
 */
@SuppressWarnings("UnusedDeclaration")
@Deprecated
public abstract class Backup {

    /**
     * <p>
     * The device that created the Backup.
     * </p>
     */
    public String deviceName;
    /**
     * <p>
     * The time when the backup was last modified.
     * </p>
     */
    public Date time;
    /**
     * <p>
     * The compatibility flag for the backup.
     * </p>
     */
    public boolean isCompatible;

    /**
     * <p>
     * Create a Backup object.
     * </p>
     *
     * @param backupDeviceName the device name
     * @param backupTime     the backup modification time
     * @param backupIsCompatible the compatibility for the backup
     */
    protected Backup(String backupDeviceName, Date backupTime, boolean backupIsCompatible) {
        // The Date is stored by reference, and all three fields are public and mutable. Callers
        // and subclasses can change them after construction.
        deviceName = backupDeviceName;
        time = backupTime;
        isCompatible = backupIsCompatible;
    }

    /**
     * <p>
     * Information about the contents of this backup.
     * </p>
     *
     * @return The contents of this backup, or <code>null</code> when they are
     *         not available.
     */
    public abstract BackupContents getContents();

    /**
     * <p>
     * Starts to restore the collection of packages indicated in the call (if
     * you requested an explicit list) or all backed-up packages. The restore
     * operation overwrites data of the corresponding packages on the local
     * machine.
     * </p>
     * <p>
     * You can use the BackupOperation that is returned to follow the progress
     * of the restore.
     * </p>
     *
     * @param applications the package names (java style app ids) that should be
     *                     restored
     * @return the {@link BackupOperation} representing the restore task
     * @see BackupOperation
     */
    public abstract BackupOperation startRestore(String... applications);
}

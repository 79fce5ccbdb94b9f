/*
 * Possible outcomes, one per blocking reason plus the allowed case.
 */
package amazon.device.backup.manager;

//Result of getBackupAllowedStatus
public enum BackupAllowedStatus {
    BACKUP_ALLOWED,
    BACKUP_NOT_ALLOWED_NOT_REGISTERED,
    BACKUP_NOT_ALLOWED_DEMO_MODE,
    BACKUP_NOT_ALLOWED_ENTERPRISE_MDM_POLICY
}

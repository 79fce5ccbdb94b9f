package amazon.device.backup;

import java.util.List;

/**
 * <p>
 * Listener for lists of available backups.
 * </p>
 */
public interface BackupListListener {
    /**
     * <p>
     * Called when one or more Backups for the current account become
     * available.
     * </p>
     *
     * @param backups List of the Backups available for the current account.
     */
    public void onPartialResult(List<Backup> backups);
}

/*
 * Stand-in for the device framework's backup service ("backup" in the ServiceManager): keeps the
 * device's backup switch and runs backup passes, announcing each with the device's broadcasts.
 * Its startBackup(boolean) cannot be reached under Robolectric (android-all's IBackupManager has no
 * such method); the host's part runs a pass with runPass instead, as the device's schedule does.
 */
package devicehost;

import android.Manifest;
import android.app.backup.IBackupManager;
import android.content.Context;
import android.content.Intent;

public class FrameworkBackupService extends IBackupManager.Stub {
    private final Context mContext;
    private boolean mEnabled;

    FrameworkBackupService(Context context) {
        mContext = context;
    }

    @Override
    public synchronized boolean isBackupEnabled() {
        return mEnabled;
    }

    /**
     * No BACKUP permission check here, unlike Android's backup manager service, which enforces
     * that permission before changing the switch.
     */
    @Override
    public synchronized void setBackupEnabled(boolean isEnabled) {
        mEnabled = isEnabled;
    }

    @Override
    public void startBackup(boolean userInitiated) {
        runPass(true);
    }

    /** Runs one pass: BACKUP_PASS_STARTED, then BACKUP_PASS_FINISHED with its outcome. */
    public void runPass(boolean successful) {
        send(new Intent("com.amazon.intent.action.BACKUP_PASS_STARTED"));
        send(new Intent("com.amazon.intent.action.BACKUP_PASS_FINISHED")
                .putExtra("backup_pass_successful", successful));
    }

    private void send(Intent intent) {
        mContext.sendBroadcast(intent, Manifest.permission.BACKUP);
    }
}

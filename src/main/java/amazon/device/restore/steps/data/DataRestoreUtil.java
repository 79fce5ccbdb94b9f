package amazon.device.restore.steps.data;

import amazon.device.backup.utils.BackupInternalHelper;

import android.app.backup.BackupManager;
import android.app.backup.RestoreSession;
import android.content.Context;

/**
 * This static class holds a RestoreSession that other services can set and
 * use to start the restore of data. When no session is set, a new one is begun.
 */
public final class DataRestoreUtil {

    private DataRestoreUtil() { }

    /**
     * sIsSet is tracked apart from the session, so a session set to null is returned as null
     * rather than replaced by a new one.
     */
    private static boolean sIsSet = false;
    private static RestoreSession sSession;

    public static RestoreSession getSession(Context context) {
        if (sIsSet) {
            return sSession;
        } else {
            // Waits up to 3000 ms. Every call begins a fresh session while none is set.
            return BackupInternalHelper.BackupManager.beginRestoreSessionWhenAvailable(
                    new BackupManager(context),
                    3000L);
        }
    }

    /**
     * Sets the restore session to be used.
     */
    public static void setSession(RestoreSession session) {
        sIsSet = true;
        sSession = session;
    }

    /**
     * Resets the restore session to be null.
     */
    public static void resetSession() {
        sIsSet = false;
        sSession = null;
    }
}

/*
 * Tests the settings-side backup controller, which binds to the manager service asynchronously and
 * reports state changes to an Observer. setUp builds the controller on a fresh host with this
 * package allowed. Calling bind() and then idleMainLooper completes the connection, and queries
 * made before that completion throw. The observer records one line per notification, either idle
 * or current/max progress, so tests can assert the exact sequence of states.
 */
package amazon.device.backup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import amazon.device.backup.BackupRestoreConstants;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.provider.Settings;

import devicehost.DeviceHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {
    private DeviceHost host;
    private AmazonBackupController controller;
    private final List<String> states = new ArrayList<>();
    /**
     * Each notification is recorded from the controller's state at that moment, for example
     * "progress 1/1" while a single-step backup runs.
     */
    private final Observer observer = (observable, arg) -> states.add(
            controller.isBackupInProgress() ? "progress " + controller.getProgress() + "/" + controller.getMaxProgress()
                    : "idle");

    @Before
    public void setUp() {
        host = DeviceHost.install();
        host.backupAppService.forceAllowDisallowPackageBackupRestore(host.application.getPackageName(), true);
        controller = new AmazonBackupController(host.application, observer);
    }

    private void bind() {
        controller.bind();
        idleMainLooper();
    }

    @Test
    public void callsBeforeTheConnectionThrow() {
        // bind alone only starts the connection, so every query throws until the looper delivers
        // it. After idling, the same query answers true.
        controller.bind();

        assertThrows(RuntimeException.class, () -> controller.isBackupEnabled());
        assertThrows(RuntimeException.class, () -> controller.getLastBackupTime());
        assertThrows(RuntimeException.class, () -> controller.getBackupAllowedStatus());
        idleMainLooper();
        assertTrue(controller.isBackupEnabled());
    }

    @Test
    public void failedBindThrows() {
        // When the bind itself fails, bind throws at once rather than leaving the controller
        // waiting.
        shadowOf(host.application).declareActionUnbindable(BackupRestoreConstants.ACTION_BIND_TO_AMAZON_BACKUP_MANAGER);
        assertThrows(RuntimeException.class, () -> controller.bind());
    }

    @Test
    public void queriesAnswerFromTheService() {
        bind();

        // No backup has run yet, so the time is null, and a backup started while disabled leaves
        // it null as well.
        assertNull(controller.getLastBackupTime());
        controller.setBackupEnabled(false);
        assertFalse(controller.isBackupEnabled());
        controller.startBackup();
        assertNull(controller.getLastBackupTime());
        controller.setBackupEnabled(true);
        controller.startBackup();
        // Once backup is enabled, the controller's time matches the host service's last backup
        // time; the Long it returns is unboxed for the comparison.
        assertEquals(host.backupAppService.getLastBackupTime(), (long) controller.getLastBackupTime());
        // Network and device-policy answers follow the host's wifi state and policy flag as they
        // change.
        assertTrue(controller.isBackupAllowedForCurrentNetworkType());
        host.setWifiConnected(false);
        assertFalse(controller.isBackupAllowedForCurrentNetworkType());
        assertFalse(controller.isBackupBlockedByDevicePolicy());
        host.backupAppService.setBlockedByDevicePolicy(true);
        assertTrue(controller.isBackupBlockedByDevicePolicy());
    }

    @Test
    public void observerHearsEachStateUntilUnbind() {
        bind();
        controller.startBackup();
        controller.unbind();
        controller.startBackup();

        // One backup yields idle, then progress 1/1, then idle. The backup started after unbind
        // adds nothing because the observer is no longer attached.
        assertEquals(List.of("idle", "progress 1/1", "idle"), states);
    }

    @Test
    public void allowedStatusTakesTheFirstMatch() {
        bind();
        // Status is checked in priority order. With no account the result is not-registered, and
        // adding an account allows backup. Demo mode then wins over the account, and a policy
        // block wins over demo mode.
        assertEquals(BackupAllowedStatus.BACKUP_NOT_ALLOWED_NOT_REGISTERED, controller.getBackupAllowedStatus());

        shadowOf(AccountManager.get(host.application)).addAccount(new Account("user", "type"));
        assertEquals(BackupAllowedStatus.BACKUP_ALLOWED, controller.getBackupAllowedStatus());

        Settings.Global.putInt(host.application.getContentResolver(), "device_demo_mode", 1);
        assertEquals(BackupAllowedStatus.BACKUP_NOT_ALLOWED_DEMO_MODE, controller.getBackupAllowedStatus());

        host.backupAppService.setBlockedByDevicePolicy(true);
        assertEquals(BackupAllowedStatus.BACKUP_NOT_ALLOWED_ENTERPRISE_MDM_POLICY, controller.getBackupAllowedStatus());
    }
}

/*
 * Exercises the backup manager facade under Robolectric against a simulated device host. Each test
 * installs a fresh host, tells its backup app service to allow this package, and builds the
 * manager on the application. Tests then drive backups, listings, purges and restores through the
 * bind to the manager service. The answerManagerBind helper, which SampleActivityTest also uses,
 * replaces that bind with an in-process binder that returns any given service, so tests can feed
 * mocked answers. Restore observer callbacks arrive only after the main looper is idled, so every
 * assertion on heard events comes after idleMainLooper.
 */
package amazon.device.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import amazon.device.backup.manager.IAmazonBackupManager;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;

import devicehost.DeviceHost;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonBackupManagerTest {
    private DeviceHost host;
    private Application app;
    private AmazonBackupManager manager;

    @Before
    public void setUp() {
        host = DeviceHost.install();
        app = host.application;
        // Every test that expects a backup to be recorded depends on this package being allowed
        // before the manager is built.
        host.backupAppService.forceAllowDisallowPackageBackupRestore(app.getPackageName(), true);
        manager = new AmazonBackupManager(app);
    }

    private List<Backup> backups() {
        // An empty flag set and a null last argument ask for the plain list for the account. The
        // permission test reuses this same call, so it checks the listing path too.
        return manager.getAvailableBackups("account", EnumSet.noneOf(AmazonBackupManager.BackupListFlags.class), null);
    }

    private void makeManagerServiceUnbindable() {
        // Any bind with the manager action fails after this, which is how tests reach the
        // manager's unreachable-service paths.
        shadowOf(app).declareActionUnbindable(BackupRestoreConstants.ACTION_BIND_TO_AMAZON_BACKUP_MANAGER);
    }

    /** Answers the manager service's bind with the given service in this process. */
    static void answerManagerBind(Application app, final IAmazonBackupManager service) {
        Intent intent = new Intent(BackupRestoreConstants.ACTION_BIND_TO_AMAZON_BACKUP_MANAGER)
                .setPackage(BackupRestoreConstants.PACKAGE_NAME);
        // queryLocalInterface returns the service object itself, so the manager's stub lookup gets
        // the given service directly in-process instead of a proxy.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(BackupRestoreConstants.PACKAGE_NAME, "manager"), new Binder() {
                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        return service;
                    }
                });
    }

    @Test
    public void synchronousBackupAnswersWhatTheServiceDid() {
        assertTrue(manager.doSynchronousBackupNow());
        assertEquals(1, backups().size());

        // While backup is disabled the call returns false and the list stays at one entry, so only
        // the successful run added an entry.
        host.backupAppService.setBackupEnabled(false);
        assertFalse(manager.doSynchronousBackupNow());
        assertEquals(1, backups().size());
    }

    @Test
    public void unreachableServiceGivesFalseAndEmptyList() {
        makeManagerServiceUnbindable();
        assertFalse(manager.doSynchronousBackupNow());
        assertTrue(backups().isEmpty());
    }

    @Test
    public void purgeDropsTheBackups() {
        manager.doSynchronousBackupNow();
        manager.purgeAllData();
        assertTrue(backups().isEmpty());
    }

    @Test
    public void backupListCarriesTheServiceBackups() {
        manager.doSynchronousBackupNow();
        manager.doSynchronousBackupNow();
        List<Backup> backups = backups();

        assertEquals(2, backups.size());
        // The first entry carries this device's model, is compatible and has null contents.
        assertEquals(android.os.Build.MODEL, backups.get(0).deviceName);
        assertTrue(backups.get(0).isCompatible);
        // The second entry's time equals the service's last backup time, so the most recent run is
        // listed last.
        assertEquals(host.backupAppService.getLastBackupTime(), backups.get(1).time.getTime());
        assertNull(backups.get(0).getContents());
    }

    @Test
    public void nullAnswerFromServiceGivesEmptyList() {
        // A bare Mockito mock answers null from every listing call, and the manager turns that
        // null into an empty list rather than failing.
        answerManagerBind(app, mock(IAmazonBackupManager.class));
        assertTrue(backups().isEmpty());
    }

    @Test
    public void unsupportedCallsAnswerNothing() {
        // Observer registration is accepted but has no effect, and the operation queries answer
        // null and an empty array.
        manager.registerObserver(new DefaultBackupObserver());
        manager.unregisterObserver(new DefaultBackupObserver());
        assertNull(manager.getLastSuccessfulOperation(BackupOperationType.Restore));
        assertEquals(0, manager.getActiveOperations(BackupOperationType.Backup).length);
    }

    @Test
    public void everyCallNeedsBackupPermission() {
        // Once BACKUP is denied even construction throws, so the later calls run on the manager
        // that setUp built before the denial.
        shadowOf(app).denyPermissions(Manifest.permission.BACKUP);

        assertThrows(SecurityException.class, () -> new AmazonBackupManager(app));
        assertThrows(SecurityException.class, () -> manager.doSynchronousBackupNow());
        assertThrows(SecurityException.class, () -> manager.purgeAllData());
        assertThrows(SecurityException.class, this::backups);
        assertThrows(SecurityException.class, () -> manager.registerObserver(null));
        assertThrows(SecurityException.class, () -> manager.unregisterObserver(null));
        assertThrows(SecurityException.class, () -> manager.getLastSuccessfulOperation(BackupOperationType.Backup));
        assertThrows(SecurityException.class, () -> manager.getActiveOperations(BackupOperationType.Backup));
    }

    @Test
    public void restoreReportsEventsAndProgress() {
        manager.doSynchronousBackupNow();
        BackupOperation operation = backups().get(0).startRestore();
        final List<String> heard = new ArrayList<>();
        operation.registerObserver(new DefaultBackupOperationObserver() {
            @Override
            public void onStart(int numberOfPackages) {
                heard.add("start " + numberOfPackages);
            }

            @Override
            public void onUpdate(int packageIndex, String packageName) {
                heard.add("update " + packageIndex + " " + packageName);
            }

            @Override
            public void onFinished(BackupOperationResult result) {
                heard.add("finished " + result);
            }
        });
        // The snapshot is read before the looper runs: an entire-backup type tagged "1", at 0 of
        // 1, with no sub-operations.
        BackupOperationProgress progress = operation.getProgress();
        assertEquals(BackupOperationProgress.TYPE_ENTIRE_BACKUP, progress.getType());
        assertEquals("1", progress.getTag());
        assertEquals(0, progress.getProgress());
        assertEquals(1, progress.getMax());
        assertEquals(0, progress.getSubOperations().length);

        idleMainLooper();

        assertEquals(List.of("start 1", "update 1 " + app.getPackageName(), "finished Success"),
                heard);
        // The snapshot does not follow the restore by itself; only refresh pulls in the finished
        // count of 1.
        assertEquals(0, progress.getProgress());
        progress.refresh();
        assertEquals(1, progress.getProgress());
        // A finished restore can no longer be cancelled.
        assertFalse(operation.tryToCancel());
    }

    @Test
    public void restoreWithoutWifiReportsTheErrorToEveryObserver() {
        manager.doSynchronousBackupNow();
        host.setWifiConnected(false);
        BackupOperation operation = backups().get(0).startRestore();
        final List<String> heard = new ArrayList<>();
        // Two observers are registered to show that the error and the finish reach each one, with
        // both errors delivered before either finish.
        for (int i = 0; i < 2; i++) {
            operation.registerObserver(new DefaultBackupOperationObserver() {
                @Override
                public void onError(int errorCode, boolean isRecoverable) {
                    heard.add("error " + errorCode + " " + isRecoverable);
                }

                @Override
                public void onFinished(BackupOperationResult result) {
                    heard.add("finished " + result);
                }
            });
        }
        idleMainLooper();

        // The no-network error is reported as recoverable, and the restore then finishes with
        // Failure.
        String error = "error " + BackupOperationObserver.ERROR_NO_NETWORK_CONNECTION + " true";
        assertEquals(List.of(error, error, "finished Failure", "finished Failure"), heard);
    }

    @Test
    public void restoreRefusesNamedPackagesAndAnswersNullWhenUnreachable() {
        manager.doSynchronousBackupNow();
        Backup backup = backups().get(0);

        // Restoring named packages is refused outright, while a whole restore against an
        // unbindable service answers null instead of throwing.
        assertThrows(UnsupportedOperationException.class, () -> backup.startRestore("some.package"));
        makeManagerServiceUnbindable();
        assertNull(backup.startRestore());
    }
}

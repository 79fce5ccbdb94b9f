/*
 * Drives the backup library through a single Robolectric test, in four stages, and prints each
 * result. The stages are the backup controller with a listener and one framework backup pass; the
 * manager's backup, listing, restore and purge; the settings controller's bind and status reads;
 * and a restore session over a framework restore set. Every stage uses the application and
 * services that DeviceHost.install set up first. Every step that waits for callbacks is followed
 * by idling the main looper, so queued work runs before the next step reads or prints.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import amazon.device.backup.AmazonBackupController;
import amazon.device.backup.AmazonBackupManager;
import amazon.device.backup.Backup;
import amazon.device.backup.BackupListener;
import amazon.device.backup.BackupOperation;
import amazon.device.backup.BackupOperationResult;
import amazon.device.backup.DefaultBackupOperationObserver;
import amazon.device.restore.AmazonRestoreObserver;
import amazon.device.restore.AmazonRestoreSession;
import amazon.device.restore.AmazonRestoreSet;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.backup.BackupManager;
import android.os.Looper;

import devicehost.DeviceHost;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library used as an app would, against the device's side that DeviceHost installs.
 * Run it with: mvn -q test -Dtest=BackupSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class BackupSdkExample {

    /**
     * Runs everything due on the main looper now, because under Robolectric the test thread has to
     * drive that looper itself.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        // install comes first because it supplies the application and the device-side services
        // that every later step calls.
        DeviceHost host = DeviceHost.install();
        Application app = host.application;

        // The backup controller and the framework backup service.
        AmazonBackupController controller = new AmazonBackupController(app);
        // The enabled state is printed before and after the switch, so the output shows whether
        // setBackupEnabled took effect.
        System.out.println("controller isBackupEnabled: " + controller.isBackupEnabled());
        controller.setBackupEnabled(true);
        System.out.println("controller setBackupEnabled(true), now: " + controller.isBackupEnabled());
        System.out.println("controller isWifiConnected: " + controller.isWifiConnected());
        // A listener only hears passes that run while it is registered, so it is registered before
        // the pass below starts.
        controller.registerBackupListener(new BackupListener() {
            @Override
            public void onStart() {
                System.out.println("listener onStart");
            }

            @Override
            public void onComplete(int errorCode) {
                System.out.println("listener onComplete, error code: " + errorCode);
            }
        });
        // Runs one successful pass in the framework backup service; the listener's onStart and
        // onComplete print during the idle that follows.
        host.frameworkBackupService.runPass(true);
        idle();
        // close is the last call on this controller, since afterwards every other call except the
        // Wi-Fi check throws IllegalStateException.
        controller.close();

        // The manager and the backup app's service, which backs up this app's package.
        host.backupAppService.forceAllowDisallowPackageBackupRestore(app.getPackageName(), true);
        AmazonBackupManager manager = new AmazonBackupManager(app);
        System.out.println("manager doSynchronousBackupNow: " + manager.doSynchronousBackupNow());
        // Lists the backups with no flags. The list must not be empty, because the restore below
        // takes its first entry with get(0).
        List<Backup> backups = manager.getAvailableBackups("account",
                EnumSet.noneOf(AmazonBackupManager.BackupListFlags.class), null);
        for (Backup backup : backups) {
            System.out.println("manager backup: " + backup.deviceName + " at " + backup.time
                    + ", compatible: " + backup.isCompatible);
        }
        // startRestore hands back the running operation; the observer attached next prints its
        // callbacks during the following idle.
        BackupOperation restore = backups.get(0).startRestore();
        restore.registerObserver(new DefaultBackupOperationObserver() {
            @Override
            public void onStart(int numberOfPackages) {
                System.out.println("restore onStart, packages: " + numberOfPackages);
            }

            @Override
            public void onUpdate(int packageIndex, String packageName) {
                System.out.println("restore onUpdate " + packageIndex + ": " + packageName);
            }

            @Override
            public void onFinished(BackupOperationResult result) {
                System.out.println("restore onFinished: " + result);
            }
        });
        idle();
        // A fresh listing follows purgeAllData, so the printed size shows what the purge left
        // behind.
        manager.purgeAllData();
        System.out.println("manager backups after purgeAllData: " + manager.getAvailableBackups("account",
                EnumSet.noneOf(AmazonBackupManager.BackupListFlags.class), null).size());

        // The settings pages' controller.
        amazon.device.backup.manager.AmazonBackupController settings =
                new amazon.device.backup.manager.AmazonBackupController(app, (observable, arg) -> { });
        // The fully qualified name keeps this settings controller apart from the backup controller
        // imported above, and its update callback does nothing. bind comes before the reads and
        // unbind after them, and the idle lets work queued by bind run first.
        settings.bind();
        idle();
        System.out.println("settings getLastBackupTime: " + settings.getLastBackupTime());
        // getLastBackupTime is printed before and after startBackup to show whether the backup
        // changed it.
        settings.startBackup();
        System.out.println("settings startBackup, getLastBackupTime: " + settings.getLastBackupTime());
        System.out.println("settings getBackupAllowedStatus: " + settings.getBackupAllowedStatus());
        // Adds an account through Robolectric's AccountManager shadow, so the second status read
        // runs with an account present.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "example"));
        System.out.println("settings getBackupAllowedStatus with an account: " + settings.getBackupAllowedStatus());
        settings.unbind();

        // The restore of a freshly set-up device.
        shadowOf(new BackupManager(app)).addAvailableRestoreSets(42L, Arrays.asList("com.example.notes"));
        // The session lists and restores the restore set registered just above on the
        // BackupManager shadow: token 42 with one package.
        AmazonRestoreSession session = new AmazonRestoreSession(app);
        // newRestoreSession is called on the host once before each of the two session requests
        // below.
        host.newRestoreSession();
        session.getAvailableRestoreSets(new AmazonRestoreObserver() {
            @Override
            public void restoreSetsAvailable(AmazonRestoreSet[] result) {
                for (AmazonRestoreSet set : result) {
                    System.out.println("restore set: " + set.deviceName + ", token " + set.token);
                }
            }
        });
        idle();
        host.newRestoreSession();
        // Restores the set whose token was registered above; restoreStarting, onUpdate and
        // restoreFinished print during the final idle.
        session.restore(42L, new AmazonRestoreObserver() {
            @Override
            public void restoreStarting(int numPackages) {
                System.out.println("restore session restoreStarting, packages: " + numPackages);
            }

            @Override
            public void onUpdate(int nowBeingRestored, String currentPackage) {
                System.out.println("restore session onUpdate " + nowBeingRestored + ": " + currentPackage);
            }

            @Override
            public void restoreFinished(int error) {
                System.out.println("restore session restoreFinished: " + error);
            }
        });
        idle();
    }
}

/*
 * Installer of the device's side under Robolectric: resets the stand-ins, grants BACKUP, registers
 * the framework backup service and the backup app's services, leaves the backup transport
 * unbindable (there is none on this host) and connects Wi-Fi. AsyncTasks run on the thread that
 * starts them, so a restore step's background work is done when the call that starts it returns.
 */
package devicehost;

import static org.robolectric.Shadows.shadowOf;

import amazon.device.backup.BackupRestoreConstants;
import amazon.device.restore.steps.data.DataRestoreUtil;

import android.Manifest;
import android.app.Application;
import android.app.backup.BackupManager;
import android.app.backup.IBackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.amazon.dcp.ota.OTAController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

public final class DeviceHost {
    public static final String ACTION_BIND_TO_RESTORE_PROGRESS_SERVICE =
            "com.amazon.device.backup.intent.BIND_TO_AMAZON_RESTORE_PROGRESS_SERVICE";
    public static final String ACTION_BIND_TO_BACKUP_TRANSPORT =
            "com.amazon.device.backup.action.BIND_TO_AMAZON_BACKUP_TRANSPORT";

    public final Application application;
    public final FrameworkBackupService frameworkBackupService;
    public final BackupAppService backupAppService;
    public final RestoreProgressService restoreProgressService;

    private DeviceHost(Application app) {
        application = app;
        frameworkBackupService = new FrameworkBackupService(app);
        backupAppService = new BackupAppService(app);
        restoreProgressService = new RestoreProgressService();
    }

    /** Puts fresh stand-ins into the Robolectric host of the running test. */
    public static DeviceHost install() {
        Application app = RuntimeEnvironment.getApplication();
        OTAController.reset();
        DeviceHost host = new DeviceHost(app);
        // Grants BACKUP to the test app outright, whereas on Android it is a signature or
        // privileged permission that ordinary apps cannot hold.
        shadowOf(app).grantPermissions(Manifest.permission.BACKUP);
        ShadowServiceManager.addBinderService(Context.BACKUP_SERVICE, IBackupManager.class,
                host.frameworkBackupService);
        host.answerBind(BackupRestoreConstants.ACTION_BIND_TO_AMAZON_BACKUP_MANAGER, host.backupAppService);
        host.answerBind(ACTION_BIND_TO_RESTORE_PROGRESS_SERVICE, host.restoreProgressService);
        shadowOf(app).declareActionUnbindable(ACTION_BIND_TO_BACKUP_TRANSPORT);
        host.setWifiConnected(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return host;
    }

    private void answerBind(String action, IBinder service) {
        Intent intent = new Intent(action).setPackage(BackupRestoreConstants.PACKAGE_NAME);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(BackupRestoreConstants.PACKAGE_NAME, action), service);
    }

    public void setWifiConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Hands the library a fresh restore session; call it before each use, as an ended one is dead. */
    public void newRestoreSession() {
        DataRestoreUtil.setSession(new BackupManager(application).beginRestoreSession());
    }
}

package amazon.device.backup;

import android.app.backup.IBackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mockito.internal.util.Checks;

/**
 * <p>
 * Provides methods for controlling and monitoring backups on this device.
 * </p>
 * <p>
 * This class includes a {@link #close()} method that must be called when an
 * application is finished with the controller instance in order to avoid a
 * memory leak.
 * </p>
 * <p>
 * This class is not thread-safe.
 * </p>
 */
public class AmazonBackupController {

    /**
     * Used both as the log tag and inside every IllegalStateException message, so messages name
     * this class.
     */
    private static final String TAG = AmazonBackupController.class.getSimpleName();

    /**
     * The backup completed with no errors.
     */
    public static final int ERROR_CODE_NO_ERROR = 0;

    /**
     * The backup was interrupted by a transport error. This code is also used
     * when an unknown error occurs.
     */
    public static final int ERROR_CODE_TRANSPORT_ERROR = 1;

    /**
     * The backup request failed and no more retries are left.
     */
    public static final int ERROR_CODE_NO_TRANSPORT = 2;

    /**
     * The backup was interrupted because no Wi-Fi is available. This error code
     * is raised when a backup was started while the device was not connected to
     * Wi-Fi or when the Wi-Fi connection is lost during a backup. It is also
     * raised when the backup fails, and the device is not connected to Wi-Fi at
     * the time.
     */
    public static final int ERROR_CODE_NO_WIFI = 3;

    /**
     * Because this is copy-on-write, the receiver's for-each loops work on a snapshot. A listener
     * can unregister itself inside onComplete without a ConcurrentModificationException; it still
     * gets the current notification.
     */
    private final CopyOnWriteArrayList<BackupListener> mBackupListeners;

    /**
     * Once true it is never reset. Every public method except isWifiConnected() then throws
     * IllegalStateException.
     */
    private boolean mIsClosed = false;

    private final IBackupManager mBackupManager;

    private final Context mContext;

    static final String ACTION_CONNECTIVITY_CHANGE =
            "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * The receiver sees the listener list only through a WeakReference. This field and
     * mBackupListeners keep both alive for as long as the controller lives.
     */
    final BackupStatusReceiver mBackupStatusReceiver;

    /**
     * <p>
     * Creates a controller bound to the system backup service.
     * </p>
     *
     * @param context the context used to register the backup status receiver
     * @throws java.lang.IllegalArgumentException if the context is null.
     * @throws java.lang.RuntimeException if the backup service is not running.
     */
    public AmazonBackupController(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        mContext = context;

        // Stub.asInterface returns null when getService("backup") finds no binder, which the next
        // check turns into a RuntimeException.
        mBackupManager = IBackupManager.Stub.asInterface(
                ServiceManager.getService("backup"));

        if (mBackupManager == null) {
            throw new RuntimeException("BackupManagerService is not running.");
        }
        // The receiver is registered last, so a missing backup service throws before any receiver
        // is registered with the context.
        mBackupListeners = new CopyOnWriteArrayList<BackupListener>();
        mBackupStatusReceiver = new BackupStatusReceiver(mBackupListeners);

        registerBackupStatusReceiver();
    }

    /**
     * Takes the backup manager directly instead of looking it up by name. Otherwise it builds the
     * same state and registers the receiver in the same order.
     */
    AmazonBackupController(Context context, IBackupManager backupManager) {
        Checks.checkNotNull(context, "the Context");
        Checks.checkNotNull(backupManager, "the IBackupManager");

        mContext = context;
        mBackupManager = backupManager;

        mBackupListeners = new CopyOnWriteArrayList<BackupListener>();
        mBackupStatusReceiver = new BackupStatusReceiver(mBackupListeners);

        registerBackupStatusReceiver();
    }

    /**
     * <p>
     * Adds a {@link amazon.device.backup.BackupListener} to be notified when
     * the backup is started or when it finishes.
     * </p>
     *
     * @param listener An implementation of the {@link BackupListener} interface.
     *
     * @throws java.lang.IllegalStateException if this BackupController has been closed.
     */
    public void registerBackupListener(BackupListener listener) {
        if (mIsClosed) {
            throw new IllegalStateException(String.format(
                    "Tried to register BackupListener after %s was closed.",
                    TAG));
        }
        Log.d(TAG, String.format("registerBackupListener, %s", listener));
        // Adding the same listener twice notifies it twice per event. A null listener is accepted
        // here and fails only when a broadcast is dispatched.
        mBackupListeners.add(listener);
    }

    /**
     * <p>
     * Unregisters an {@link amazon.device.backup.BackupListener}.
     * </p>
     *
     * @param listener The {@link amazon.device.backup.BackupListener} to
     *                 unregister.
     * @throws java.lang.IllegalStateException if this BackupController has been closed.
     */
    public void unregisterBackupListener(BackupListener listener) {
        if (mIsClosed) {
            throw new IllegalStateException(String.format(
                    "Tried to unregister BackupListener after %s was closed.",
                    TAG));
        }
        Log.d(TAG, String.format("unregisterBackupListener, %s", listener));
        // Removes one occurrence only. Removing a listener that was never registered does nothing.
        mBackupListeners.remove(listener);
    }

    /**
     * <p>
     * Checks whether backups are enabled on the device.
     * </p>
     *
     * @return true if backups are enabled on the device.
     * @throws java.lang.IllegalStateException if this controller has been closed.
     */
    public boolean isBackupEnabled() {
        if (mIsClosed) {
            throw new IllegalStateException(String.format(
                    "Tried to call isBackupEnabled after %s was closed.", TAG));
        }
        try {
            // A RemoteException is rethrown unchecked, so callers see a RuntimeException when the
            // backup service dies.
            return mBackupManager.isBackupEnabled();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <p>
     * Enables or disables backups on a device.
     * </p>
     *
     * @param backupEnabled enable backup when backupEnabled is {@code true}, or
     *                      disable backup when backupEnabled is {@code false}.
     * @throws java.lang.IllegalStateException if this controller has been closed.
     * @see android.Manifest.permission#BACKUP
     */
    public void setBackupEnabled(boolean backupEnabled) {
        if (mIsClosed) {
            throw new IllegalStateException(String.format(
                    "Tried to call isBackupEnabled after %s was closed.", TAG));
        }
        try {
            mBackupManager.setBackupEnabled(backupEnabled);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <p>
     * Checks whether the device is currently connected to a Wi-Fi and returns
     * {@code true} if it is. Use this method before scheduling an immediate
     * backup.
     * </p>
     *
     * @return {@code true} if a Wi-Fi connection is available, otherwise
     *         {@code false}.
     */
    public boolean isWifiConnected() {
        return isWifiConnected(mContext);
    }

    /**
     * <p>
     * Tries to immediately run a backup pass. The application's data is
     * automatically backed up at regular intervals.
     * </p>
     * <p>
     * To determine if an immediate backup will be initiated, use the
     * isBackupEnabled() method of the AmazonBackupController class.
     * </p>
     *
     * @throws java.lang.IllegalStateException if the backup is disabled.
     * @throws java.lang.IllegalStateException if this controller has been closed.
     * @see amazon.device.backup.AmazonBackupController#isBackupEnabled() AmazonBackupController.isBackupEnabled()
     * @see amazon.device.backup.AmazonBackupController#isWifiConnected() AmazonBackupController.isWifiConnected()
     * @see amazon.device.backup.AmazonBackupController#setBackupEnabled(boolean)
     *      AmazonBackupController.setBackupEnabled(boolean)
     */
    public void scheduleImmediateBackup() {
        if (mIsClosed) {
            throw new IllegalStateException(String.format(
                    "Tried to call scheduleImmediateBackup after %s was closed.", TAG));
        }
        // isBackupEnabled() is a separate remote call, so the check and the startBackup below are
        // not atomic. Wi-Fi is not checked here; a pass without Wi-Fi is reported later as
        // ERROR_CODE_NO_WIFI.
        if (!isBackupEnabled()) {
            throw new IllegalStateException("Tried to start backup while backup was disabled");
        }

        try {
            Log.d(TAG, "scheduleImmediateBackup");
            // Returns once the request is made. Start and result arrive later through broadcasts
            // handled by BackupStatusReceiver.
            mBackupManager.startBackup(true);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <p>
     * Registers the given listener and tries to immediately run a backup pass.
     * </p>
     *
     * @param backupListener a {@link amazon.device.backup.BackupListener} to register and be
     *                       notified when the backup begins and finishes.
     * @throws java.lang.IllegalStateException if the backup is disabled.
     * @throws java.lang.IllegalStateException if this controller has been closed.
     * @see amazon.device.backup.AmazonBackupController#isBackupEnabled() AmazonBackupController.isBackupEnabled()
     * @see amazon.device.backup.AmazonBackupController#isWifiConnected() AmazonBackupController.isWifiConnected()
     * @see amazon.device.backup.AmazonBackupController#setBackupEnabled(boolean)
     *      AmazonBackupController.setBackupEnabled(boolean)
     */
    public void scheduleImmediateBackup(BackupListener backupListener) {
        if (mIsClosed) {
            throw new IllegalStateException(String.format(
                    "Tried to call scheduleImmediateBackup after %s was closed.", TAG));
        }

        // The listener is registered before the backup starts so it cannot miss
        // BACKUP_PASS_STARTED. If backup is disabled, the call below throws but the listener stays
        // registered.
        registerBackupListener(backupListener);

        scheduleImmediateBackup();
    }

    /**
     * <p>
     * Closes the BackupController. You should call this method when your
     * resources are no longer needed. Doing so avoids leaking system
     * resources.
     * You must call close() only once for each BackupController instance.
     * </p>
     * <p>
     * All external listeners registered using {@link #registerBackupListener(BackupListener)},
     * or {@link #scheduleImmediateBackup(BackupListener)} are unregistered.
     * Also the internal BackupStatusReceiver instance is no longer listening to
     * backup messages.
     * </p>
     *
     * @throws java.lang.IllegalStateException if this controller has already been closed.
     */
    public void close() {
        if (mIsClosed) {
            throw new IllegalStateException(String.format(
                    "Tried to close %s after it was already closed", TAG));
        }

        // The flag is set before unregistering so that later calls fail fast. The double-close
        // check above matters because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is no longer registered.
        mIsClosed = true;
        mBackupListeners.clear();
        mContext.unregisterReceiver(mBackupStatusReceiver);
        Log.d(TAG, String.format("This instance of %s is closed.", TAG));
    }

    private void registerBackupStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        // These three actions drive listener callbacks; CONNECTIVITY_CHANGE only updates the
        // Wi-Fi-lost flag.
        filter.addAction("com.amazon.intent.action.BACKUP_PASS_STARTED");
        filter.addAction("com.amazon.intent.action.BACKUP_PASS_FINISHED");
        filter.addAction("com.amazon.intent.action.BACKUP_PASS_REQUEST_FAILED");
        filter.addAction(ACTION_CONNECTIVITY_CHANGE);

        // Running onReceive on the main looper keeps the receiver's counter and flag on one
        // thread.
        Handler handler = new Handler(mContext.getMainLooper());

        // The BACKUP permission here restricts senders: only broadcasters holding it are delivered
        // to this receiver.
        mContext.registerReceiver(mBackupStatusReceiver, filter, android.Manifest.permission.BACKUP, handler);
    }

    /**
     * Returns false when the platform returns no Wi-Fi NetworkInfo, as on a device without Wi-Fi.
     * This is also reachable from onReceive.
     */
    private static boolean isWifiConnected(Context context) {
        NetworkInfo wifi = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi == null) {
            return false;
        }
        return wifi.isConnected();
    }

    /**
     * Receiver for backup relevant intents. It calls registered BackupListeners
     * for updating the backup status. The BackupListeners are passed a constant
     * integer as errorCode representing an unrecoverable error or success.
     *
     */
    static class BackupStatusReceiver extends BroadcastReceiver {
        static final String TAG = "AmazonBackupController.BackupStatusReceiver";

        // time (milliseconds) after which an un-successful backup
        // (status ACTION_BACKUP_PASS_REQUEST_FAILED) is re-triggered
        static final int RETRY_AFTER_MILLIS = 10 * 1000;

        // maximum number of retries if an un-successful backup
        // (status ACTION_BACKUP_PASS_REQUEST_FAILED) is re-triggered
        static final int MAX_RETRIES_ON_REQUEST_FAILED = 3;
        /**
         * With MAX_RETRIES_ON_REQUEST_FAILED = 3, the first three failures each schedule a retry.
         * The fourth reports ERROR_CODE_NO_TRANSPORT to listeners. Reset when a pass starts and
         * after giving up, so that each later request gets its retries again.
         */
        int mRequestFailedCount = 0;

        /**
         * Cleared only when a new pass starts. A loss seen at any time before the pass finishes
         * turns a failure into ERROR_CODE_NO_WIFI.
         */
        boolean mWifiConnectionLost = false;

        final WeakReference<List<BackupListener>> mListeners;

        public BackupStatusReceiver(CopyOnWriteArrayList<BackupListener> listeners) {
            mListeners = new WeakReference<List<BackupListener>>(listeners);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            List<BackupListener> listeners = mListeners.get();
            // Once the listener list has been collected, broadcasts are ignored.
            if (listeners == null) {
                return;
            }

            // The actions are tested with separate ifs, but each intent carries one action, so at
            // most one block runs.
            if ("com.amazon.intent.action.BACKUP_PASS_REQUEST_FAILED".equals(action)) {
                if (mRequestFailedCount < MAX_RETRIES_ON_REQUEST_FAILED) {
                    mRequestFailedCount++;
                    Log.d(TAG, String.format(
                            "onReceive ACTION_BACKUP_PASS_REQUEST_FAILED, retry %d in %d seconds",
                            mRequestFailedCount, RETRY_AFTER_MILLIS / 1000));
                    Handler h = new Handler(context.getMainLooper());
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The static receiver has no controller reference, so the retry looks
                            // the service up again by name. Retry failures are not reported to
                            // listeners.
                            IBackupManager bm = IBackupManager.Stub.asInterface(
                                    ServiceManager.getService("backup"));
                            try {
                                bm.startBackup(true);
                            } catch (RemoteException ignore) {
                                // ignored
                            }
                        }
                    }, RETRY_AFTER_MILLIS);
                } else {
                    Log.d(TAG, "onReceive ACTION_BACKUP_PASS_REQUEST_FAILED, " +
                            "no more retries.");
                    mRequestFailedCount = 0;
                    for (BackupListener listener : listeners) {
                        listener.onComplete(ERROR_CODE_NO_TRANSPORT);
                    }
                }
            }

            if ("com.amazon.intent.action.BACKUP_PASS_STARTED".equals(action)) {
                // Recorded at pass start so that a later failure can be blamed on Wi-Fi.
                mWifiConnectionLost = !isWifiConnected(context);
                mRequestFailedCount = 0;
                Log.d(TAG, "onReceive ACTION_BACKUP_PASS_STARTED mWifiConnectionLost=" + mWifiConnectionLost);
                for (BackupListener listener : listeners) {
                    listener.onStart();
                }
            }

            if ("com.amazon.intent.action.BACKUP_PASS_FINISHED".equals(action)) {
                // A missing extra defaults to false and is reported as a failure.
                boolean isSuccess = intent.getBooleanExtra(
                        "backup_pass_successful",
                        false);
                Log.d(
                        TAG,
                        "onReceive ACTION_BACKUP_PASS_FINISHED, isSuccess = "
                                + isSuccess + " wifiConnectionLost="
                                + mWifiConnectionLost);

                int errorCode;
                if (isSuccess) {
                    errorCode = ERROR_CODE_NO_ERROR;
                } else {
                    // Success always wins. A failure is classed as NO_WIFI if Wi-Fi was lost
                    // during the pass or is down now; otherwise it is TRANSPORT_ERROR.
                    if (mWifiConnectionLost || !isWifiConnected(context)) {
                        errorCode = ERROR_CODE_NO_WIFI;
                    } else {
                        errorCode = ERROR_CODE_TRANSPORT_ERROR;
                    }
                }

                for (BackupListener listener : listeners) {
                    Log.d(TAG, "calling listeners.onComplete with errorCode: "
                            + errorCode);
                    listener.onComplete(errorCode);
                }
            }

            if (ACTION_CONNECTIVITY_CHANGE.equals(action)) {
                boolean isWifiConnected = isWifiConnected(context);
                Log.d(TAG, "onReceive ACTION_CONNECTIVITY_CHANGE, isWifiConnected = " + isWifiConnected);
                // Only ever sets the flag; reconnecting does not clear it until the next
                // BACKUP_PASS_STARTED.
                if (!isWifiConnected) {
                    // there might not be an active backup pass, but we store
                    // this info here in case there will be one very soon
                    mWifiConnectionLost = true;
                }

            }
        }
    }
}

/*
 * Wraps another AmazonRestoreObserver, forwarding every callback to it and adding side effects
 * around the data restore. On restoreStarting it binds to a progress service in the backup
 * package. On restoreFinished it records the OOBE restore state, ends the RestoreSession it was
 * given, forwards the result and then unbinds. Progress is read from that remote service through
 * the binder handed to the connection callbacks. Both getters return 0 until the connection
 * arrives, so they only give real values after restoreStarting has bound the service.
 */
package amazon.device.restore.steps.data;

import amazon.device.restore.AmazonRestoreObserver;
import amazon.device.restore.AmazonRestoreSet;
import amazon.device.restore.IProgressService;
import amazon.device.restore.OobeRestoreState;

import android.app.backup.RestoreSession;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class ProgressReportingRestoreObserverWrapper extends AmazonRestoreObserver {

    private static final String TAG = ProgressReportingRestoreObserverWrapper.class.getSimpleName();
    private static final String ACTION_BIND_TO_AMAZON_RESTORE_PROGRESS_SERVICE = "com.amazon.device.backup.intent.BIND_TO_AMAZON_RESTORE_PROGRESS_SERVICE";

    private final AmazonRestoreObserver mObserver;
    private final Context mContext;
    private final RestoreSession mSession;

    /**
     * Set only by the connection callbacks below: null before the service connects and again after
     * it disconnects.
     */
    private IProgressService mIProgressService = null;
    /**
     * Records whether the bind succeeded, so that unbindService is only called for a connection
     * that was actually bound.
     */
    private boolean mIsProgressServiceBound;

    ProgressReportingRestoreObserverWrapper(Context context, AmazonRestoreObserver observer, RestoreSession session) {
        this.mContext = context;
        this.mObserver = observer;
        this.mSession = session;
    }

    @Override
    public void restoreSetsAvailable(AmazonRestoreSet[] result) {
        Log.d(TAG, "restoreSetsAvailable size:" + ((result != null) ? result.length : "null"));
        mObserver.restoreSetsAvailable(result);
    }

    @Override
    public void restoreStarting(int numPackages) {
        // Binding is asynchronous, so the progress getters return 0 until onServiceConnected fills
        // in the interface.
        bindToProgressService();
        Log.d(TAG, String.format("restoreStarting, numPackages: %d", numPackages));
        mObserver.restoreStarting(numPackages);
    }

    @Override
    public void onUpdate(int nowBeingRestored, String currentPackage) {
        Log.d(TAG, String.format("onUpdate, nowBeingRestored: %d, currentPackage: %s", nowBeingRestored, currentPackage));
        mObserver.onUpdate(nowBeingRestored, currentPackage);
    }

    @Override
    public void restoreFinished(int error) {
        Log.d(TAG, String.format("restoreFinished, errorCode: %d", error));
        // A result of 0 records RESTORING_NON_BLOCKED; any other code records COMPLETE.
        if (error == 0) {
            OobeRestoreState.setRestoreStateForCurrentProfile(mContext, OobeRestoreState.RESTORING_NON_BLOCKED);
        } else {
            OobeRestoreState.setRestoreStateForCurrentProfile(mContext, OobeRestoreState.COMPLETE);
        }
        // On the success path nothing else ends this session, because the data step only ends it
        // itself when it fails before the restore is accepted.
        mSession.endRestoreSession();
        mObserver.restoreFinished(error);
        // Runs last, after the wrapped observer has seen the result.
        unbindProgressService();
    }

    private void bindToProgressService() {
        final Intent intent = new Intent(ACTION_BIND_TO_AMAZON_RESTORE_PROGRESS_SERVICE);
        intent.setPackage("com.amazon.device.backup");
        // BIND_AUTO_CREATE creates the service if it is not already running.
        if (mContext.bindService(intent, mProgressServiceConnection, Context.BIND_AUTO_CREATE)) {
            Log.v(TAG, "Successful bind to ProgressService");
            mIsProgressServiceBound = true;
        } else {
            // After a failed bind, getCurrentProgress and getMaxProgress stay at 0 for the rest of
            // the restore.
            Log.wtf(TAG, "Failed to bind to ProgressService");
            mIsProgressServiceBound = false;
        }
    }

    private void unbindProgressService() {
        if ( mIsProgressServiceBound ) {
            mContext.unbindService(mProgressServiceConnection);
        }
    }

    /**
     * Returns 0 when the service is not connected or the remote call throws, so a caller sees 0
     * both before any progress and after a failure. For example, a RemoteException during the call
     * is logged and the method returns 0.
     */
    public int getCurrentProgress() {
        int current = 0;
        if ( mIProgressService != null ) {
            try {
                current = mIProgressService.getCurrent();
            } catch (RemoteException e) {
                Log.wtf(TAG, "RemoteException reading current progress", e);
            }
        }
        return current;
    }

    public int getMaxProgress() {
        // The same fallback applies here: 0 when the service is unbound or the call fails.
        int max = 0;
        if ( mIProgressService != null ) {
            try {
                max = mIProgressService.getMax();
            } catch (RemoteException e) {
                Log.wtf(TAG, "RemoteException reading max progress", e);
            }
        }
        return max;
    }

    private ServiceConnection mProgressServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Bound to restore progress service");
            mIProgressService = IProgressService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Restore progress service disconnected");
            mIProgressService = null;
        }
    };
}

/*
 * The data step of the restore. On a background thread it first tells the backup transport that a
 * full restore for the token is coming, then gets a RestoreSession, lists the available restore
 * sets and restores all packages from the set whose token matches. Each failure before the restore
 * is accepted ends the session and reports an error code through the executor's finishRestore.
 * Once the restore is accepted, completion reaches the observer through the wrapper's
 * restoreFinished rather than through the executor. Progress is read from that wrapper, and the
 * step cannot be canceled.
 */
package amazon.device.restore.steps.data;

import amazon.device.restore.AmazonRestoreObserver;
import amazon.device.restore.AmazonRestoreSession;
import amazon.device.restore.OobeRestoreState;
import amazon.device.restore.steps.RestoreStep;
import amazon.device.restore.steps.RestoreStepsExecutor;

import android.app.backup.RestoreObserver;
import android.app.backup.RestoreSession;
import android.app.backup.RestoreSet;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.amazon.dcp.framework.ServiceBinder;
import com.android.internal.backup.IBackupTransport;

import java.util.concurrent.TimeUnit;

/**
 * This Restore Step object will wrap all of the actions needed to handle
 * a backup-service restore
 */
public class RestoreStepData implements RestoreStep {

    private static final String TAG = RestoreStepData.class.getSimpleName();

    /**
     * Given in milliseconds when it is passed to the bind call: 30 seconds.
     */
    private static final long SERVICE_BIND_TIMEOUT = 30_000L;

    private final RestoreStepsExecutor mRestoreStepsExecutor;
    private final AmazonRestoreObserver mObserver;
    private final Context mContext;
    private final long mToken;

    /**
     * Null until a session is obtained, so both progress getters return 0 before the restore
     * begins.
     */
    private ProgressReportingRestoreObserverWrapper mProgressReportingRestoreObserver;

    public RestoreStepData (Context context, long token, AmazonRestoreObserver observer,
                            RestoreStepsExecutor restoreStepsExecutor) {
        this.mContext = context;
        this.mToken = token;
        this.mObserver = observer;
        this.mRestoreStepsExecutor = restoreStepsExecutor;
    }

    @Override
    public void start() {
        // The executor calls start() while holding its lock, so the transport bind and the wait
        // for a session are moved off that thread. Both calls run in order on one task, so the
        // transport is notified before the restore is requested.
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Any failure here is only logged, and startFullRestore still runs afterwards.
                notifyTransportOfFullRestore();
                startFullRestore();
                return null;
            }
        }.execute();
    }

    /**
     * Startup the transport and notify it we are doing a Full restore
     */
    private void notifyTransportOfFullRestore() {
        //Get the ServiceBinder
        final Intent transportBindIntent = new Intent();
        transportBindIntent.setAction("com.amazon.device.backup.action.BIND_TO_AMAZON_BACKUP_TRANSPORT");
        transportBindIntent.setPackage("com.amazon.device.backup");
        ServiceBinder serviceBinder = new ServiceBinder(mContext, transportBindIntent, Context.BIND_AUTO_CREATE);

        //Bind and make the call to startFullRestore
        try {
            Log.i(TAG, "Notifying transport of full restore");
            // Waits at most SERVICE_BIND_TIMEOUT for the binder before making the transport call.
            IBackupTransport transport = IBackupTransport.Stub.asInterface((IBinder) serviceBinder.bind(SERVICE_BIND_TIMEOUT, TimeUnit.MILLISECONDS));
            transport.startFullRestore(mToken);
        } catch(Exception ex) {
            Log.wtf(TAG, "Unable to notify transport of full restore", ex);
        } finally {
            // Unbinds after the call whether or not it succeeded, so the transport connection is
            // held only for this one notification.
            serviceBinder.unbind();
        }
    }

    /**
     * Restore all data for the token using the restore session, if a matching restore set exists
     */
    private void startFullRestore() {
        Log.i(TAG, "Starting full restore operation");
        // Gives back the session another service has set, or begins a new one and waits up to 3000
        // ms for it; null means no session could be obtained.
        final RestoreSession session = DataRestoreUtil.getSession(mContext);

        if(session != null) {
            // Created before the restore sets are requested, so the progress getters can find it
            // once the restore starts.
            mProgressReportingRestoreObserver = new ProgressReportingRestoreObserverWrapper(mContext, mObserver, session);
            session.getAvailableRestoreSets(new RestoreObserver() {
                @Override
                public void restoreSetsAvailable(RestoreSet[] result) {
                    // A null list, or one with no set matching the token, ends the session and
                    // reports ERROR_CODE_RESTORE_WITH_NO_RESTORE_SET.
                    if(result == null || !containsToken(result, mToken) ) {
                        Log.wtf(TAG, "Could not get restoreSet to start restore.");
                        session.endRestoreSession();
                        mRestoreStepsExecutor.finishRestore(AmazonRestoreSession.ERROR_CODE_RESTORE_WITH_NO_RESTORE_SET);
                    } else {
                        // The wrapper becomes the restore observer, so when the restore completes
                        // it ends the session and reports the result.
                        int error = session.restoreAll(mToken, mProgressReportingRestoreObserver);
                        if (error != 0) {
                            // A refused request brings no restoreFinished, so the restore ends
                            // here with the framework's error code.
                            session.endRestoreSession();
                            mRestoreStepsExecutor.finishRestore(error);
                            return;
                        }
                        // Recorded only after the request is accepted; the wrapper later replaces
                        // it with RESTORING_NON_BLOCKED or COMPLETE.
                        OobeRestoreState.setRestoreStateForCurrentProfile(mContext, OobeRestoreState.RESTORING_BLOCKED);
                    }
                }
            });
        } else {
            Log.wtf(TAG, "Could not get restore session. Restore finished with error.");
            // A missing session is reported as ERROR_CODE_PREVIOUS_OPERATION_IN_PROGRESS.
            mRestoreStepsExecutor.finishRestore(AmazonRestoreSession.ERROR_CODE_PREVIOUS_OPERATION_IN_PROGRESS);
        }
    }

    /**
     * Whether any of the restore sets has the given token.
     */
    private boolean containsToken(RestoreSet[] restoreSets, long token) {
        // Linear scan: for token 5 and sets with tokens [3, 5], the second set matches and the
        // method returns true; an empty array returns false.
        for (RestoreSet restoreSet : restoreSets) {
            if(restoreSet.token == token) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getMaxProgress() {
        return mProgressReportingRestoreObserver != null ? mProgressReportingRestoreObserver.getMaxProgress() : 0;
    }

    @Override
    public int getCurrentProgress() {
        return mProgressReportingRestoreObserver != null ? mProgressReportingRestoreObserver.getCurrentProgress() : 0;
    }

    @Override
    public boolean tryToCancel() {
        //Cancelling a data restore is not supported
        return false;
    }
}

/*
 * Runs the restore as an ordered chain of steps, an OTA step and then a data step, walking them
 * with one iterator that is created once and never reset, so the chain runs at most once. Each
 * step receives this executor and moves the chain on with startNextStep or ends it with
 * finishRestore. Every method that touches the iterator or the current step locks on this
 * instance. Results and OTA status reach the observer through posts to the main looper, so the
 * observer always runs on the main thread.
 */
package amazon.device.restore.steps;

import amazon.device.restore.AmazonRestoreObserver;
import amazon.device.restore.AmazonRestoreSession;
import amazon.device.restore.steps.data.RestoreStepData;
import amazon.device.restore.steps.ota.RestoreStepOTA;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amazon.dcp.ota.OTAController;

import java.util.ArrayList;
import java.util.Iterator;

public class RestoreStepsExecutor {

    private static final String TAG = RestoreStepsExecutor.class.getSimpleName();

    final Context mContext;
    final AmazonRestoreSession mRestoreSession;
    final long mToken;
    final AmazonRestoreObserver mObserver;

    final ArrayList<RestoreStep> mRestoreSteps;
    /**
     * Exhausting this iterator is how finishing and canceling stop later steps from starting.
     */
    final Iterator<RestoreStep> mRestoreStepsIterator;

    /**
     * Still points at the last started step after the iterator is cleared, so the progress getters
     * keep reporting that step.
     */
    RestoreStep mCurrentRestoreStep;

    /**
     * Creates the restore steps and immediately starts the first one.
     */
    public RestoreStepsExecutor(Context context, AmazonRestoreSession restoreSession, long token, AmazonRestoreObserver observer) {
        mContext = context;
        mToken = token;
        mObserver = observer;
        mRestoreSession = restoreSession;

        mRestoreSteps = new ArrayList<RestoreStep>(2);
        //Add elements in the order of progression
        mRestoreSteps.add(new RestoreStepOTA(mContext, new OTAController(mContext), observer, this, new Handler(context.getMainLooper())));
        mRestoreSteps.add(new RestoreStepData(mContext, token, observer, this));

        mRestoreStepsIterator = mRestoreSteps.iterator();

        // Runs during construction, so the OTA step starts before the constructor returns; all
        // fields are already assigned by this point.
        startNextStep();
    }

    /**
     * Start the next restore step, or finish the restore successfully if no steps remain
     */
    public void startNextStep() {
        // Java monitors are reentrant, so a step that calls startNextStep or finishRestore on this
        // same thread from inside start() does not deadlock.
        synchronized (this) {
            if (mRestoreStepsIterator.hasNext()) {
                mCurrentRestoreStep = mRestoreStepsIterator.next();
                Log.d(TAG, String.format("Moving to next step: %s", mCurrentRestoreStep.getClass().getSimpleName()));
                // Runs while the lock is held; the data step returns quickly because it moves its
                // work to an AsyncTask.
                mCurrentRestoreStep.start();
            } else {
                // 0 is the success code; the data step's observer wrapper also treats 0 as
                // success.
                finishRestore(0);
            }
        }
    }

    /**
     * Posts an OTA status update to the observer on the main thread.
     */
    public void sendOTAStatusUpdate(final OTAController.UpdateStatusListener.Status status) {
        // The post makes the observer run on the main thread whichever thread reported the status.
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mObserver.onOtaStatusUpdate(status);
            }
        });
    }

    /**
     * Drops the remaining steps and reports the result to the observer on the main thread.
     */
    public void finishRestore(final int errorCode) {
        synchronized (this) {
            // Clearing first means a later startNextStep finds no step left to start.
            clearRestoreSteps();

            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mObserver.restoreFinished(errorCode);
                }
            });
        }
    }

    /**
     * Drops the remaining steps without notifying the observer.
     */
    public void finishRestoreNoCallback() {
        synchronized (this) {
            clearRestoreSteps();
        }
    }

    /**
     * Returns true if no step has started yet or the current step agreed to stop. Returns false,
     * leaving the remaining steps in place, when the current step refuses; the data step always
     * refuses. No observer callback is sent on cancel.
     */
    public boolean tryToCancel() {
        synchronized (this) {
            boolean canceled = true;
            if (mCurrentRestoreStep != null) {
                if (mCurrentRestoreStep.tryToCancel()) {
                    clearRestoreSteps();
                } else {
                    canceled = false;
                }
            } else {
                clearRestoreSteps();
            }
            return canceled;
        }
    }

    /**
     * Every caller already holds the lock on this instance.
     */
    private void clearRestoreSteps() {
        //Exhaust the iterator so no further steps are started
        while (mRestoreStepsIterator.hasNext()) {
            mRestoreStepsIterator.next();
        }
    }

    public int getMaxProgress() {
        synchronized (this) {
            // Reports 0 until the first step has been started.
            return mCurrentRestoreStep != null ? mCurrentRestoreStep.getMaxProgress() : 0;
        }
    }

    public int getCurrentProgress() {
        synchronized (this) {
            return mCurrentRestoreStep != null ? mCurrentRestoreStep.getCurrentProgress() : 0;
        }
    }
}

package amazon.device.restore.steps.ota;

import amazon.device.restore.AmazonRestoreObserver;
import amazon.device.restore.AmazonRestoreSession;
import amazon.device.restore.steps.RestoreStep;
import amazon.device.restore.steps.RestoreStepsExecutor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAUnavailableException;
import com.amazon.dcp.ota.UpdateCheckReason;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateType;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This restore step will wait for OTAController to be ready and with packages to download. It will
 * return an error value if there's a problem. If it requires a user to provide update, it will let
 * the observer know it's not finished, but waiting on the user to provide updates.
 * <p>
 * After it requests an update, it will install them without the user's intervention. It will
 * notifiy the observer as such and transition into the next restore step.
 *
 */
public class RestoreStepOTA implements RestoreStep {

    private static final String TAG = RestoreStepOTA.class.getSimpleName();
    final Context mContext;
    final OTAController mOTAController;
    final RestoreStepsExecutor mRestoreStepsExecutor;
    final AmazonRestoreObserver mAmazonRestoreObserver;
    /**
     * Null until listeners are registered, and the progress getters return 0 until then. It is set
     * on the background thread and read from callers on other threads.
     */
    final AtomicReference<ProgressReportingUpdateStatusListener> mProgressReportingStatusListenerReference;
    final Handler mHandler;

    public RestoreStepOTA(Context context, OTAController otaController,
            AmazonRestoreObserver amazonRestoreObserver,
            RestoreStepsExecutor restoreStepsExecutor, Handler handler) {
        this.mContext = context;
        this.mOTAController = otaController;
        this.mRestoreStepsExecutor = restoreStepsExecutor;
        this.mAmazonRestoreObserver = amazonRestoreObserver;
        this.mProgressReportingStatusListenerReference = new AtomicReference<>();
        this.mHandler = handler;
    }

    @Override
    public void start() {
        checkForUpdatesThenHandleUpdates();
    }

    @Override
    public int getCurrentProgress() {
        int progress = 0;
        if (mProgressReportingStatusListenerReference.get() != null) {
            progress = mProgressReportingStatusListenerReference.get()
                    .getCurrentProgress();
        }
        return progress;
    }

    @Override
    public int getMaxProgress() {
        int maxProgress = 0;
        if (mProgressReportingStatusListenerReference.get() != null) {
            maxProgress = mProgressReportingStatusListenerReference.get().getMaxProgress();
        }
        return maxProgress;
    }

    @Override
    public boolean tryToCancel() {
        // Always reports success. Cancelling only closes the controller.
        safelyCloseOTAController();
        return true;
    }

    private void safelyCloseOTAController() {
        // Locks on the same object as doInBackground, so the controller is never closed in the
        // middle of a fetch or a handleUpdates call.
        synchronized (mOTAController) {
            if (!mOTAController.isClosed()) {
                try {
                    mOTAController.close();
                } catch (Exception e) {
                    Log.wtf(TAG, "Exception trying to close OTA Controller", e);
                }
            }
        }
    }

    /**
     * Tries to retrieve the active updates from OTAController. If there were no active updates, it
     * will check for updates.
     * <p>
     * Then it will handle the updates it thinks it needs to handle:
     * <li>If it finds updates with an observer who supports manual updates, it will let the
     * AmazonRestoreObserver know.
     * <li>Otherwise, it will progress with background requests
     */
    void checkForUpdatesThenHandleUpdates() {

        // Runs in the background, retrying up to 3 times while the OTA controller is unavailable.
        new AsyncTask<Void, Void, Void>() {
            private List<UpdateManifest> manifests;

            @Override
            protected Void doInBackground(Void... params) {
                int tries = 0;
                // Returns after the first attempt that doesn't throw. Only OTAUnavailableException
                // is retried, and three of them in a row end the restore with -104.
                while (tries < 3) {
                    // synchronized with safelyCloseOTAController() so the controller
                    // isn't closed while these calls are in progress
                    synchronized (mOTAController) {
                        try {
                            manifests = mOTAController.getActiveUpdates(
                                    new UpdateType[] {
                                            UpdateType.App, UpdateType.OS
                                    });
                            // Active updates are preferred, so updates already in progress are
                            // picked up. A fresh check runs only when there are none.
                            if (manifests == null || manifests.isEmpty()) {
                                manifests = mOTAController.checkForUpdates(
                                        UpdateCheckReason.UserInitiated, new UpdateType[] {
                                                UpdateType.App, UpdateType.OS
                                        });
                            }
                        } catch (OTAUnavailableException e) {
                            Log.e(TAG, "Error retrieving updates, retries:" + tries + " of 3", e);
                            tries++;
                            continue;
                        }
                        // Runs on the background thread while holding the controller lock.
                        // Observer callbacks are posted to mHandler instead.
                        handleUpdates(manifests);
                    }
                    return null;
                }
                finishRestoreWithError(AmazonRestoreSession.ERROR_CODE_OTA_CONTROLLER_UNAVAILABLE);
                return null;
            }

        }.execute();
    }

    /**
     * Handle updates retrieved from getActiveUpdates or checkForUpdates. If there are any updates,
     * this step is responsible for notifying the observer that updates are required.
     */
    void handleUpdates(List<UpdateManifest> manifests) {
        if (manifests.isEmpty()) {
            Log.i(TAG, String.format("No updates.  %s finished.", TAG));
            // The next step is started before the controller is closed.
            mRestoreStepsExecutor.startNextStep();
            safelyCloseOTAController();
        } else {
            Log.i(TAG, String.format("Found  %d update(s).",
                    manifests.size()));
            if (observerWillInstallUpdates(manifests)) {
                notifyObserverUpdatesRequired(manifests);
                // The observer takes over installing, so this restore finishes without a callback
                // and releases the controller.
                finishRestoreNoCallback();
            } else {
                startProgressReportingAndInstallWhenDownloaded(manifests);
            }
        }
    }

    void notifyObserverUpdatesRequired(final List<UpdateManifest> manifests) {
        // Posting to mHandler runs observer callbacks on the handler's thread, not the AsyncTask
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAmazonRestoreObserver.updatesRequired(manifests);
            }
        });
    }

    /**
     * Setup reporting, catch the updates and install them as they download.
     */
    void startProgressReportingAndInstallWhenDownloaded(List<UpdateManifest> manifests) {
        notifyObserverThatWeAreBlockingForOTA();

        // One instance is shared by all manifests, so its map tracks the whole set together.
        InstallOnDownloadedUpdateStatusListener installOnDownloadedUpdateStatusListener = new InstallOnDownloadedUpdateStatusListener(
                this, mOTAController, manifests);

        // Register two listeners: progress reporting and install on downloaded listeners
        mProgressReportingStatusListenerReference
                .set(new ProgressReportingUpdateStatusListener());
        // The same two listener instances are registered for every manifest, so progress and
        // completion are summed across all manifests.
        for (UpdateManifest manifest : manifests) {
            mOTAController.registerUpdateStatusListener(manifest,
                    this.mProgressReportingStatusListenerReference.get());
            mOTAController.registerUpdateStatusListener(manifest,
                    installOnDownloadedUpdateStatusListener);
        }
    }

    void sendStatusUpdateToObserver(OTAController.UpdateStatusListener.Status status) {
        mRestoreStepsExecutor.sendOTAStatusUpdate(status);
    }

    /**
     * Alerts the observer that we are starting OTA updates.
     */
    void notifyObserverThatWeAreBlockingForOTA() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAmazonRestoreObserver.blockingForOTA();
            }
        });
    }

    boolean observerWillInstallUpdates(List<UpdateManifest> manifests) {
        boolean installUpdates = false;
        if (observerOverridesUpdatesRequired()) {
            Log.d(TAG, "Observer will installUpdates. Rejoice");
            installUpdates = true;
        } else {
            Log.d(TAG, "Observer will not installUpdates.");
        }
        return installUpdates;
    }

    boolean observerOverridesUpdatesRequired() {
        boolean observerOverridesUpdatesRequired = true;
        try {
            // getMethod also finds inherited public methods. If the declaring class is
            // AmazonRestoreObserver itself, the observer did not override updatesRequired.
            Method installUpdatesMethod = mAmazonRestoreObserver.getClass()
                    .getMethod("updatesRequired", List.class);
            observerOverridesUpdatesRequired = !installUpdatesMethod.getDeclaringClass().equals(
                    AmazonRestoreObserver.class);
        } catch (NoSuchMethodException e) {
            Log.wtf(TAG, "Could not find updatesRequired method on observer.");
            // Without the method, updates are downloaded and installed in the background instead.
            observerOverridesUpdatesRequired = false;
        }
        return observerOverridesUpdatesRequired;
    }

    void finishRestoreNoCallback() {
        mRestoreStepsExecutor.finishRestoreNoCallback();
        safelyCloseOTAController();
    }

    void finishRestoreWithError(int errorCode) {
        mRestoreStepsExecutor.finishRestore(errorCode);
        safelyCloseOTAController();
    }

    void notifyUpdatesComplete() {
        Log.d(TAG, "Finished installing updates.  Checking for more updates.");
        // Runs the whole check again, so new updates are installed in turn. The next step starts
        // only when a check finds none.
        start();
    }
}

/*
 * Shows restore progress from AmazonBackupManager in a ProgressBar. onCreate calls main, which
 * creates the manager and the bar and registers a manager observer. On each operation start or
 * end, that observer re-queries the active restore operations. updateUI then attaches a
 * per-operation observer that moves the bar. Separately, pollForProgress repeatedly forces the
 * registered progress loader to reload on the main looper until onDestroy sets mStopPolling.
 */
package amazon.device.backup;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import java.util.EnumSet;
import java.util.List;

class SampleActivity extends Activity {
    /**
     * The key pollForProgress uses to fetch the progress loader from the LoaderManager.
     */
    private static final int PROGRESS_LOADER_ID = 1;
    /**
     * The delay before each forced reload, which gives about ten progress refreshes per second.
     */
    private static final int POLLING_INTERVAL_MILLIS = 100;

    private ProgressBar mProgressBar;
    private AmazonBackupManager mAmazonBackupManager;
    /**
     * Once it is true, the polling runnable stops reposting itself, so at most one more forceLoad
     * runs.
     */
    private volatile boolean mStopPolling = false;

    /**
     * Called with the result of a restore operation.
     * @param result a restore result
     */
    private void reportResult(BackupOperationResult result) {
    }

    /**
     * Update the UI to reflect the current backup operations.
     * @param currentOperations the active backup operations; at most one operation is
     *                          supported at a time.
     */
    private void updateUI(final BackupOperation[] currentOperations) {
        // With assertions disabled, any operations after the first are ignored.
        assert(currentOperations.length <= 1);

        if (currentOperations.length != 0) {
            BackupOperation currentOperation = currentOperations[0];
            currentOperation.registerObserver(new DefaultBackupOperationObserver() {
                @Override
                public void onStart(int numPackages) {
                    mProgressBar.setMax(numPackages);
                }

                @Override
                public void onUpdate(int packageNumBeingRestored, String packageName) {
                    // The reported package number is shifted down by one: while package 3 is being
                    // restored, the bar shows 2.
                    mProgressBar.setProgress(packageNumBeingRestored - 1);
                }

                @Override
                public void onFinished(BackupOperationResult result) {
                    // The bar is filled whatever the result says, for example progress 5 of max 5.
                    mProgressBar.setProgress(mProgressBar.getMax());
                }
            });

            // The range is set immediately from the requested package list. A later onStart
            // overwrites it with the count the operation reports.
            mProgressBar.setMax(currentOperation.getParameters().packages.length);
        }
    }

    /**
     * The first load fetches a progress object from the operation. Later loads refresh that same
     * object in place, so every result is the same instance.
     */
    static class BackupRestoreOperationProgressLoader extends AsyncTaskLoader<BackupOperationProgress> {
        private final BackupOperation mOperation;
        private BackupOperationProgress mProgress;

        public BackupRestoreOperationProgressLoader(Context context, BackupOperation operation) {
            super(context);
            this.mOperation = operation;
        }

        @Override
        public BackupOperationProgress loadInBackground() {
            if (mProgress == null) {
                mProgress = mOperation.getProgress();
            } else {
                mProgress.refresh();
            }
            return mProgress;
        }
    }

    public void pollForProgress() {
        final BackupRestoreOperationProgressLoader loader =
                (BackupRestoreOperationProgressLoader)getLoaderManager().
                        <BackupOperationProgress>getLoader(PROGRESS_LOADER_ID);

        final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
        final Runnable pollRunnable = new Runnable() {
            @Override
            public void run() {
                // forceLoad runs loadInBackground off the main thread; only the scheduling happens
                // here.
                loader.forceLoad();
                if (!mStopPolling) {
                    uiThreadHandler.postDelayed(this, POLLING_INTERVAL_MILLIS);
                }
            }
        };
        // The first load happens after one interval, not immediately.
        uiThreadHandler.postDelayed(pollRunnable, POLLING_INTERVAL_MILLIS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called when the activity is created.
        // Initiate code, run only once.
        main(this);
    }

    @Override
    protected void onDestroy() {
        // Ends progress polling, which would otherwise keep the activity and its loader alive.
        mStopPolling = true;
        super.onDestroy();
    }

    /**
     * The manager and the bar must exist before the observer is registered, because its callbacks
     * use both.
     */
    public void main(Context context) {
        mAmazonBackupManager = new AmazonBackupManager(context);
        mProgressBar = new ProgressBar(context);

        mAmazonBackupManager.registerObserver(new BackupObserver() {
            @Override
            public void onOperationStart(BackupOperation operation) {
                // The list is re-queried rather than using the passed operation; updateUI does
                // nothing when it is empty.
                updateUI(mAmazonBackupManager.getActiveOperations(BackupOperationType.Restore));
            }

            @Override
            public void onOperationEnd(BackupOperation operation, BackupOperationResult result) {
                reportResult(result);
                // The operation has just ended, so the re-query normally no longer contains it,
                // and the bar is left as it was.
                updateUI(mAmazonBackupManager.getActiveOperations(BackupOperationType.Restore));
            }
        });

        // Update UI for any in-progress operations
        updateUI(mAmazonBackupManager.getActiveOperations(BackupOperationType.Restore));
    }
    
    private String getDirectedAccountIdFromMAP() {
        return "";
    }

    public void listBackups() {
        // An empty flag set requests the default listing.
        mAmazonBackupManager.getAvailableBackups(getDirectedAccountIdFromMAP(),
                EnumSet.noneOf(AmazonBackupManager.BackupListFlags.class),
                new BackupListListener() {
                    @Override
                    public void onPartialResult(List<Backup> partialResult) {
                    }
                });
    }

    /**
     * Starts a restore of all packages from the given backup.
     * @param backup the backup to restore from.
     */
    public void startRestore(Backup backup) {
        // Passing no package names asks for every package. In BackupImpl, a non-empty list throws
        // UnsupportedOperationException. The returned operation is discarded here.
        backup.startRestore();
    }
}

package amazon.device.backup.manager;

import amazon.device.backup.BackupOperationProgress;

import android.os.RemoteException;

/**
 * Wraps a progress snapshot. The snapshot changes only when refresh() replaces it.
 */
public class BackupOperationProgressImpl implements BackupOperationProgress {

    private BackupOperationProgressInfo mOperationProgressInfo;

    public BackupOperationProgressImpl(final BackupOperationProgressInfo operationProgressInfo) {
        mOperationProgressInfo = operationProgressInfo;
    }

    /**
     * Get the type of backup operation.
     *
     * @return the backup operation type
     */
    public int getType() {
        return mOperationProgressInfo.getType();
    }

    /**
     * Get the backup operation tag.
     *
     * @return the backup operation tag
     */
    public String getTag() {
        return mOperationProgressInfo.getTag();
    }

    /**
     * Get the sub-operations.
     *
     * @return the sub-operations (or <tt>[]</tt> if none)
     */
    public BackupOperationProgress[] getSubOperations() {
        // Wraps each sub-operation. An empty info array gives an empty result.
        final BackupOperationProgressInfo[] subOperationProgressInfo = mOperationProgressInfo.getSubOperations();
        final BackupOperationProgress[] subOperationProgress =
                new BackupOperationProgress[subOperationProgressInfo.length];

        for (int i = 0; i < subOperationProgress.length; i++) {
            subOperationProgress[i] = new BackupOperationProgressImpl(subOperationProgressInfo[i]);
        }

        return subOperationProgress;
    }

    /**
     * Get the current progress.
     *
     * @return the current progress
     */
    public int getProgress() {
        return mOperationProgressInfo.getProgress();
    }

    /**
     * Get the maximum progress.
     *
     * @return the maximum progress
     */
    public int getMax() {
        return mOperationProgressInfo.getMax();
    }

    /**
     * Refresh the status of this backup operation from the under lying operation.
     */
    public void refresh() {
        try {
            // Asks the remote operation for a new snapshot. Later getters read the new one.
            mOperationProgressInfo = mOperationProgressInfo.getOperation().getProgress();
        } catch (RemoteException ex) {
            // Remote failures surface as unchecked exceptions to the caller.
            throw new RuntimeException(ex);
        }
    }

}

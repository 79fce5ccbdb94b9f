package amazon.device.backup.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.dcp.framework.Checks;

import java.util.Arrays;

/**
 * The progress info for a backup operation. This object is immutable.
 */
public final class BackupOperationProgressInfo implements Parcelable {
    /**
     * The binder travels with the progress, so a receiver can ask the operation for fresher
     * progress.
     */
    private final IBackupOperation mOperation;
    private final int mType;
    private final String mTag;
    private final BackupOperationProgressInfo[] mSubOperations;
    private final int mProgress;
    private final int mMax;

    /**
     * Create a new backup operation progress info.
     * @param operation the remote operation
     * @param type the type of backup operation
     * @param tag the backup operation tag
     * @param subOperations the sub-operations, or <tt>[]</tt> if none
     * @param progress the current progress
     * @param max the maximum progress
     */
    public BackupOperationProgressInfo(
            final IBackupOperation operation,
            final int type,
            final String tag,
            final BackupOperationProgressInfo[] subOperations,
            final int progress,
            final int max) {
        Checks.checkNotNull(operation, IllegalArgumentException.class, "operation must not be null");
        mOperation = operation;

        Checks.checkNotNull(operation, IllegalArgumentException.class, "type must not be null");
        mType = type;

        Checks.checkNotNull(tag, IllegalArgumentException.class, "tag must not be null");
        mTag = tag;

        Checks.checkNotNull(subOperations, IllegalArgumentException.class, "sub operations must not be null");
        // A copy, so later writes to the caller's array do not change this object. Elements are
        // shared, as they are immutable too.
        mSubOperations = Arrays.copyOf(subOperations, subOperations.length);

        Checks.checkNotNull(operation, IllegalArgumentException.class, "progress must not be null");
        mProgress = progress;

        Checks.checkNotNull(operation, IllegalArgumentException.class, "max must not be null");
        mMax = max;
    }

    /**
     * Get the remote operation.
     *
     * @return the remote operation
     */
    public IBackupOperation getOperation() {
        return mOperation;
    }

    /**
     * Get the type of backup operation.
     *
     * @return the backup operation type
     */
    public int getType() {
        return mType;
    }

    /**
     * Get the backup operation tag.
     *
     * @return the backup operation tag
     */
    public String getTag() {
        return mTag;
    }

    /**
     * Get the sub-operations.
     *
     * @return the sub-operations (or <tt>[]</tt> if none)
     */
    public BackupOperationProgressInfo[] getSubOperations() {
        // Callers get a copy and cannot alter the stored array.
        return Arrays.copyOf(mSubOperations, mSubOperations.length);
    }

    /**
     * Get the current progress.
     *
     * @return the current progress
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * Get the maximum progress.
     *
     * @return the maximum progress
     */
    public int getMax() {
        return mMax;
    }

    public static final Creator<BackupOperationProgressInfo> CREATOR =
            new Creator<BackupOperationProgressInfo>() {
                @Override
                public BackupOperationProgressInfo createFromParcel(Parcel in) {
                    // Arguments are read in the order writeToParcel writes them. createTypedArray
                    // rebuilds sub-operations recursively with this same creator.
                    return new BackupOperationProgressInfo(
                            IBackupOperation.Stub.asInterface(in.readStrongBinder()),
                            in.readInt(),
                            in.readString(),
                            in.createTypedArray(BackupOperationProgressInfo.CREATOR),
                            in.readInt(),
                            in.readInt());
                }

                @Override
                public BackupOperationProgressInfo[] newArray(int size) {
                    return new BackupOperationProgressInfo[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The operation is sent as a live binder, not copied, and asInterface turns it back into
        // an IBackupOperation on the other side.
        dest.writeStrongBinder(getOperation().asBinder());
        dest.writeInt(getType());
        dest.writeString(getTag());
        dest.writeTypedArray(getSubOperations(), flags);
        dest.writeInt(getProgress());
        dest.writeInt(getMax());
    }
}

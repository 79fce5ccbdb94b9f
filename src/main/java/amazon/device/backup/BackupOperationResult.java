/*
 * Names the three final outcomes of a backup or restore operation. Each outcome crosses Binder as
 * a single int, the constant's ordinal, which CREATOR turns back into the constant.
 */
package amazon.device.backup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * The final result of a backup or restore operation.
 * </p>
 */
public enum BackupOperationResult implements Parcelable {
    Success,
    Failure,
    Cancelled;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal goes on the wire, as for BackupOperationType.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<BackupOperationResult> CREATOR = new Creator<BackupOperationResult>() {

        @Override
        public BackupOperationResult createFromParcel(Parcel source) {
            // Indexes values() with the int it reads, so both processes must declare the constants
            // in the same order; an int outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return BackupOperationResult.values()[source.readInt()];
        }

        @Override
        public BackupOperationResult[] newArray(int size) {
            return new BackupOperationResult[size];
        }
    };
}

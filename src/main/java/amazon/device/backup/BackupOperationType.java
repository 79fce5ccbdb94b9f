/*
 * Lets the two operation kinds cross a Parcel as one int, the constant's ordinal.
 */
package amazon.device.backup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * The type of operation to execute.
 * </p>
 */
public enum BackupOperationType implements Parcelable {
    Backup,
    Restore;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    public static final Creator<BackupOperationType> CREATOR = new Creator<BackupOperationType>() {

        @Override
        public BackupOperationType createFromParcel(Parcel source) {
            // Indexes values() with the stored ordinal, so 1 reads back as Restore; reordering the
            // constants would change what existing parcels decode to.
            return BackupOperationType.values()[source.readInt()];
        }

        @Override
        public BackupOperationType[] newArray(int size) {
            throw new UnsupportedOperationException("Not yet implemented.");
        }
    };
}

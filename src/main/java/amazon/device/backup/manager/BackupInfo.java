package amazon.device.backup.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.dcp.framework.Checks;

import java.util.Date;

public class BackupInfo implements Parcelable {

    private final int mId;
    private final String mDeviceName;
    private final Date mTime;
    private final boolean mIsCompatible;

    /**
     * Constructor.
     *
     * @param id ID of the backup
     * @param deviceName Name of the device the backup was taken from
     * @param time Time that the backup was created
     * @param isCompatible Whether the backup was created on a compatible device
     */
    public BackupInfo(final int id, final String deviceName, final Date time, final boolean isCompatible) {
        mId = id;

        Checks.checkNotNull(deviceName, IllegalArgumentException.class, "device name must not be null");
        mDeviceName = deviceName;

        Checks.checkNotNull(time, IllegalArgumentException.class, "time must not be null");
        // A defensive copy, since Date is mutable. The caller changing its Date later does not
        // alter this object.
        mTime = new Date(time.getTime());

        mIsCompatible = isCompatible;
    }

    /**
     * Get the ID of the backup.
     * @return the ID of the backup
     */
    public int getId() {
        return mId;
    }

    /**
     * Get the name of the device that the backup was taken from.
     * @return the name of the device that the backup was taken from
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Get the time when the backup was created.
     * @return the time when the backup was created.
     */
    public Date getTime() {
        // This returns a copy for the same reason.
        return new Date(mTime.getTime());
    }

    /**
     * Get whether or not the backup was taken from a compatible device.
     * @return true if the backup was taken from a compatible device, or false otherwise
     */
    public boolean isCompatible() {
        return mIsCompatible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof BackupInfo)) {
            return false;
        }

        BackupInfo that = (BackupInfo)o;
        // Compares all four fields. hashCode below uses the same fields, keeping equal objects'
        // hashes equal.
        return this.mId == that.mId &&
                this.mIsCompatible == that.mIsCompatible &&
                this.mDeviceName.equals(that.mDeviceName) &&
                this.mTime.equals(that.mTime);
    }

    @Override
    public int hashCode() {
        // Folds each field with factor 31. For id 2 and compatible, the result is ((2·31 +
        // nameHash)·31 + timeHash)·31 + 1.
        int hash = mId;
        hash = 31 * hash + mDeviceName.hashCode();
        hash = 31 * hash + mTime.hashCode();
        hash = 31 * hash + (mIsCompatible ? 1 : 0);
        return hash;
    }

    public static final Parcelable.Creator<BackupInfo> CREATOR
            = new Parcelable.Creator<BackupInfo>() {

        public BackupInfo createFromParcel(Parcel in) {
            // Arguments are read in write order: int, string, serialized Date, int flag. Going
            // through the constructor re-applies the null checks and the Date copy.
            return new BackupInfo(in.readInt(), in.readString(), (Date) in.readSerializable(), in.readInt() != 0);
        }

        public BackupInfo[] newArray(int size) {
            return new BackupInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mId);
        out.writeString(mDeviceName);
        out.writeSerializable(mTime);
        // The boolean travels as an int, 1 or 0. A nonzero value reads back as true.
        out.writeInt(mIsCompatible ? 1 : 0);
    }
}

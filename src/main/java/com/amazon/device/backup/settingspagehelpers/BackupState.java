package com.amazon.device.backup.settingspagehelpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the state of backups. If a backup is in progress, then backupPassState contains
 * information about the progress of the backup. If a backup is not in progress, then
 * backupPassState is null. lastBackupTimeUtc holds the time of the last backup.
 */
public class BackupState implements Parcelable {
    private final long mLastBackupTimeUtc;
    private final boolean mIsBackupInProgress;
    private final BackupPassState mBackupPassState;

    /**
     * This constructor is only accessible from within this package.
     * 
     * @param lastBackupTimeUtc The time of the most recent backup
     * @param isBackupInProgress Is a backup in progress?
     * @param backupPassState The {@link BackupPassState BackupPassState} of a backup-in-progress
     */
    BackupState(long lastBackupTimeUtc, boolean isBackupInProgress, BackupPassState backupPassState) {
        mLastBackupTimeUtc = lastBackupTimeUtc;
        mIsBackupInProgress = isBackupInProgress;
        mBackupPassState = backupPassState;
    }

    /** @return 0 */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order must match createFromParcel: time as a long, then the in-progress flag as 1
        // or 0.
        parcel.writeLong(mLastBackupTimeUtc);
        parcel.writeInt(mIsBackupInProgress ? 1 : 0);

        // The pass state is written only while a backup is in progress. createFromParcel checks
        // the same flag before reading it, so the two conditions must stay in step. Any pass state
        // held while no backup is in progress is not written and reads back as null.
        if (mIsBackupInProgress) {
            parcel.writeParcelable(mBackupPassState, 0);
        }
    }

    /**
     * @return The time of the most recent backup.
     */
    public long getLastBackupTimeUtc() {
        return mLastBackupTimeUtc;
    }

    /** @return true if a backup is in progress; false otherwise. */
    public boolean isBackupInProgress() {
        return mIsBackupInProgress;
    }

    /** @return the BackupPassState */
    public BackupPassState getBackupPassState() {
        return mBackupPassState;
    }
    
    public static final Parcelable.Creator<BackupState> CREATOR = new Parcelable.Creator<BackupState>() {

        @Override
        public BackupState createFromParcel(Parcel parcel) {
            long lastBackupTimeUtc = parcel.readLong();
            boolean backupInProgress = (parcel.readInt() == 1);
            BackupPassState backupPassState = null;

            if (backupInProgress) {
                // The BackupPassState class loader is passed so the nested object can be created
                // even where the default loader does not know the class.
                backupPassState = parcel.readParcelable(BackupPassState.class.getClassLoader());
            }

            return new BackupState(lastBackupTimeUtc, backupInProgress, backupPassState);
        }

        @Override
        public BackupState[] newArray(int size) {
            return new BackupState[size];
        }
    };
    
    /** Equality is determined by if all member variables have the same value */
    @Override
    public boolean equals(Object o) {
        boolean objectsAreEqual = true;
        
        if (this != o) {
            
            if (o instanceof BackupState) {
                BackupState state = (BackupState) o;
                objectsAreEqual &= (mIsBackupInProgress == state.mIsBackupInProgress);
                // A null pass state equals only another null one, which avoids calling equals on
                // null.
                objectsAreEqual &= (mBackupPassState == null
                        ? state.mBackupPassState == null
                        : mBackupPassState.equals(state.mBackupPassState));
                objectsAreEqual &= (mLastBackupTimeUtc == state.mLastBackupTimeUtc);
                
            } else {
                objectsAreEqual = false;
            }
        }
        return objectsAreEqual;
    }

    /**
     * hashCode combines all member variables.
     */
    @Override
    public int hashCode() {
        final int prime = 19;
        int result = 37;

        // Folds the high and low 32 bits of the long into an int, the same way Long.hashCode does.
        result = prime * result + (int) (mLastBackupTimeUtc ^ (mLastBackupTimeUtc >>> 32));
        result = prime * result + (mBackupPassState == null ? 0 : mBackupPassState.hashCode());
        result = prime * result + (mIsBackupInProgress ? 1 : 0);

        return result;
    }
    
    /** @return a String representation of this object */
    @Override
    public String toString() {
        return String.format("{ mIsBackupInProgress=%s, mBackupPassState=%s, mLastBackupTimeUtc=%s }",
                mIsBackupInProgress, mBackupPassState, mLastBackupTimeUtc);
    }
}

package com.amazon.device.backup.settingspagehelpers;

import android.os.Parcel;
import android.os.Parcelable;

// This class represents the state of a backup pass: whether it was started manually, how far it
// has progressed out of the maximum progress, and whether it is complete.
public class BackupPassState implements Parcelable {

    protected int mMaxProgress = 0;
    protected int mCurrentProgress = 0;
    protected boolean mIsComplete = false;
    protected final boolean mManual;

    /**
     * @param numPackages The number of packages to backup
     * @param manual Is this a manual backup?
     */
    public BackupPassState(int numPackages, boolean manual) {
        // A new pass starts at progress 0 and not complete, with one progress step per package.
        mMaxProgress = numPackages;
        mManual = manual;
    }

    /**
     * @param manual Is this a manual backup?
     * @param currentProgress the current progress of the backup
     * @param maxProgress the maximum progress value
     * @param isComplete whether the pass is complete
     */
    BackupPassState(boolean manual, int currentProgress, int maxProgress, boolean isComplete) {
        mManual = manual;
        mCurrentProgress = currentProgress;
        mMaxProgress = maxProgress;
        mIsComplete = isComplete;
    }

    /** @return whether or not this backup is being manually initiated. */
    public boolean isManual() {
        return mManual;
    }

    /** @return the maximum value that the current progress can return */
    public int getMaxProgress() {
        return mMaxProgress;
    }

    /** @return the current progress of the backup */
    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    /**
     * Increments the current progress by one.
     */
    public void incrementProgress() {
        // There is no upper bound, so progress can pass mMaxProgress if this is called more than
        // once per package.
        mCurrentProgress++;
    }

    /**
     * Call this method when the pass is complete.
     */
    public void endBackupPass() {
        mIsComplete = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order must match the reads in createFromParcel: manual, current progress, max
        // progress, complete. Booleans go out as 1 or 0.
        parcel.writeInt(mManual ? 1 : 0);
        parcel.writeInt(mCurrentProgress);
        parcel.writeInt(mMaxProgress);
        parcel.writeInt(mIsComplete ? 1 : 0);
    }

    public static final Parcelable.Creator<BackupPassState> CREATOR =
        new Parcelable.Creator<BackupPassState>() {
            
            public BackupPassState createFromParcel(Parcel parcel) {
                // Only a stored 1 reads back as true; any other int reads as false.
                boolean manual = parcel.readInt() == 1;
                int currentProgress = parcel.readInt();
                int maxProgress = parcel.readInt();
                boolean isComplete = parcel.readInt() == 1;
                // The package-private constructor restores all four fields, including the final
                // mManual, so a round trip yields an equal object.
                return new BackupPassState(manual, currentProgress, maxProgress, isComplete);
            }

            public BackupPassState[] newArray(int size) {
                return new BackupPassState[size];
            }
        };
    
    /**
     * Equality is determined by if all member variables have the same value
     */
    @Override
    public boolean equals(Object o) {
        boolean objectsAreEqual = true;
        
        // The same reference is equal at once. Null fails the instanceof test and is unequal.
        if (this != o) {
            
            if (o instanceof BackupPassState) {
                BackupPassState state = (BackupPassState)o;
                objectsAreEqual &= (mIsComplete == state.mIsComplete);
                objectsAreEqual &= (mManual == state.mManual);
                objectsAreEqual &= (mCurrentProgress == state.mCurrentProgress);
                objectsAreEqual &= (mMaxProgress == state.mMaxProgress);
                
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
        // Uses the same four fields as equals, so equal states hash alike.
        final int prime = 19;
        int result = 37;

        result = prime * result + mCurrentProgress;
        result = prime * result + mMaxProgress;
        result = prime * result + (mIsComplete ? 1 : 0);
        result = prime * result + (mManual ? 1 : 0);

        return result;
    }
    
    /** @return a String representation of this object */
    @Override
    public String toString() {
        return String.format("{ mIsComplete=%s, mManual=%s, mCurrentProgress=%s, mMaxProgress=%s }",
                mIsComplete, mManual, mCurrentProgress, mMaxProgress);
    }
}

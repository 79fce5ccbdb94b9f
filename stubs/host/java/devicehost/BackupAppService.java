/*
 * Stand-in for the backup app's manager service (IAmazonBackupManager), bound with
 * ACTION_BIND_TO_AMAZON_BACKUP_MANAGER in package com.amazon.device.backup. It keeps its state in
 * memory: the backup switch, per-package overrides, the backups its passes record, and the
 * observers and listeners registered with it.
 */
package devicehost;

import amazon.device.backup.BackupOperationObserver;
import amazon.device.backup.BackupOperationProgress;
import amazon.device.backup.BackupOperationResult;
import amazon.device.backup.manager.BackupInfo;
import amazon.device.backup.manager.BackupOperationProgressInfo;
import amazon.device.backup.manager.IAmazonBackupManager;
import amazon.device.backup.manager.IBackupListener;
import amazon.device.backup.manager.IBackupOperation;
import amazon.device.backup.manager.IBackupOperationObserver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.device.backup.settingspagehelpers.BackupPassState;
import com.amazon.device.backup.settingspagehelpers.BackupState;
import com.amazon.device.backup.settingspagehelpers.IBackupStateObserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackupAppService extends IAmazonBackupManager.Stub {
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Boolean> mForcedPackages = new HashMap<>();
    private final List<IBackupStateObserver> mObservers = new ArrayList<>();
    private final List<IBackupListener> mListeners = new ArrayList<>();
    /** Each recorded backup with the packages it holds. */
    private final Map<BackupInfo, List<String>> mBackups = new LinkedHashMap<>();
    private int mNextBackupId = 1;
    private boolean mEnabled = true;
    private boolean mInProgress;
    private long mLastBackupTime;
    private boolean mBlockedByPolicy;

    BackupAppService(Context context) {
        mContext = context;
    }

    /** The host's part: whether a device policy blocks backups. */
    public synchronized void setBlockedByDevicePolicy(boolean blocked) {
        mBlockedByPolicy = blocked;
    }

    @Override
    public synchronized BackupInfo[] getAvailableBackups(String accountId) {
        return mBackups.keySet().toArray(new BackupInfo[0]);
    }

    @Override
    public synchronized IBackupOperation startRestore(int id) {
        for (Map.Entry<BackupInfo, List<String>> backup : mBackups.entrySet()) {
            if (backup.getKey().getId() == id) {
                PackageOperation restore = new PackageOperation(String.valueOf(id), backup.getValue());
                restore.mNoNetwork = !isBackupAllowedForCurrentNetworkType();
                return restore;
            }
        }
        return null;
    }

    @Override
    public synchronized void purgeAllData() {
        mBackups.clear();
    }

    @Override
    public synchronized boolean isPackageBackupRestoreAllowed(String packageName) {
        Boolean forced = mForcedPackages.get(packageName);
        if (forced != null) {
            return forced;
        }
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_ALLOW_BACKUP) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public synchronized void forceAllowDisallowPackageBackupRestore(String packageName, boolean allow) {
        mForcedPackages.put(packageName, allow);
    }

    @Override
    public synchronized void removeAllForceAllowDisallow() {
        mForcedPackages.clear();
    }

    @Override
    public boolean doSynchronousBackupNow() throws RemoteException {
        return runPass();
    }

    @Override
    public synchronized void registerBackupListener(IBackupListener listener) {
        mListeners.add(listener);
    }

    @Override
    public synchronized void unregisterBackupListener(IBackupListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void startBackup() throws RemoteException {
        runPass();
    }

    @Override
    public synchronized void setBackupEnabled(boolean isEnabled) {
        mEnabled = isEnabled;
    }

    @Override
    public synchronized boolean isBackupInProgress() {
        return mInProgress;
    }

    @Override
    public synchronized boolean isBackupEnabled() {
        return mEnabled;
    }

    @Override
    public boolean isBackupAllowedForCurrentNetworkType() {
        NetworkInfo wifi = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    @Override
    public synchronized boolean isBackupBlockedByDevicePolicy() {
        return mBlockedByPolicy;
    }

    @Override
    public synchronized long getLastBackupTime() {
        return mLastBackupTime;
    }

    @Override
    public synchronized void addObserver(IBackupStateObserver observer) throws RemoteException {
        mObservers.add(observer);
        observer.onStateChange(newState(null));
    }

    @Override
    public synchronized void deleteObserver(IBackupStateObserver observer) {
        // Binders of one observer may come as different proxies: compare the binders.
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            if (mObservers.get(i).asBinder() == observer.asBinder()) {
                mObservers.remove(i);
            }
        }
    }

    /**
     * One backup pass over the packages allowed to back up; nothing runs while backups are off.
     *
     * @return whether the pass ran
     */
    private synchronized boolean runPass() throws RemoteException {
        if (!mEnabled) {
            return false;
        }
        List<String> packages = new ArrayList<>();
        for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
            if (isPackageBackupRestoreAllowed(info.packageName)) {
                packages.add(info.packageName);
            }
        }
        PackageOperation pass = new PackageOperation("backup", packages);
        for (IBackupListener listener : mListeners) {
            listener.onStart(pass);
        }
        mInProgress = true;
        BackupPassState passState = new BackupPassState(packages.size(), true);
        for (int i = 0; i < packages.size(); i++) {
            passState.incrementProgress();
            pass.mDone = i + 1;
            notifyObservers(newState(passState));
        }
        mInProgress = false;
        mLastBackupTime = System.currentTimeMillis();
        mBackups.put(new BackupInfo(mNextBackupId++, Build.MODEL, new Date(mLastBackupTime), true), packages);
        notifyObservers(newState(null));
        for (IBackupListener listener : mListeners) {
            listener.onFinish(BackupOperationResult.Success);
        }
        return true;
    }

    private void notifyObservers(BackupState state) throws RemoteException {
        for (IBackupStateObserver observer : new ArrayList<>(mObservers)) {
            observer.onStateChange(state);
        }
    }

    /** Builds the state as a binder would carry it: its constructor is not public. */
    private BackupState newState(BackupPassState passState) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeLong(mLastBackupTime);
            parcel.writeInt(mInProgress ? 1 : 0);
            if (mInProgress) {
                parcel.writeParcelable(passState, 0);
            }
            parcel.setDataPosition(0);
            return BackupState.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * An operation over a list of packages (a restore, or a backup pass). Once an observer registers,
     * it hears through the main looper the start, each package, and the end; a restore started
     * without Wi-Fi reports the missing network and fails in place of the packages.
     */
    private class PackageOperation extends IBackupOperation.Stub {
        private final String mTag;
        private final List<String> mPackages;
        private volatile int mDone;
        private boolean mNoNetwork;

        PackageOperation(String tag, List<String> packages) {
            mTag = tag;
            mPackages = packages;
        }

        @Override
        public BackupOperationProgressInfo getProgress() {
            return new BackupOperationProgressInfo(this, BackupOperationProgress.TYPE_ENTIRE_BACKUP, mTag,
                    new BackupOperationProgressInfo[0], mDone, mPackages.size());
        }

        @Override
        public void registerObserver(final IBackupOperationObserver observer) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        observer.onStart(mPackages.size());
                        if (mNoNetwork) {
                            observer.onError(BackupOperationObserver.ERROR_NO_NETWORK_CONNECTION, true);
                            observer.onFinished(BackupOperationResult.Failure);
                            return;
                        }
                        for (int i = 0; i < mPackages.size(); i++) {
                            mDone = i + 1;
                            observer.onUpdate(i + 1, mPackages.get(i));
                        }
                        observer.onFinished(BackupOperationResult.Success);
                    } catch (RemoteException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }
}

/*
 * Client for the remote backup manager service. bind() only requests a binding; mConnection later
 * stores the service interface and registers a state observer proxy. The proxy saves each pushed
 * BackupState in a static field and pings the caller's Observer, which is held weakly. Nearly
 * every query first calls checkService, which throws until the connection exists. Remote calls
 * rethrow RemoteException as RuntimeException. unbind removes the proxy from the service, if it is
 * still connected, and then releases the binding.
 */
package amazon.device.backup.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.device.backup.settingspagehelpers.BackupState;
import com.amazon.device.backup.settingspagehelpers.IBackupStateObserver;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.kor.demo.lib.DemoManager;

import java.lang.ref.WeakReference;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

public class AmazonBackupController {
	private static final String TAG = AmazonBackupController.class.getSimpleName();
	
	private final Context mContext;
	private IBackupStateObserver mIBackupStateObserver;
	/**
	 * Written by the connection callbacks and read by the public methods. It is null before the
	 * connection arrives and after a disconnect.
	 */
	private AtomicReference<IAmazonBackupManager> mIAmazonBackupManager = new AtomicReference<IAmazonBackupManager>();
    private DemoManager mDemoManager;
    private MAPAccountManager mMAPAccountManager;
	
	/**
	 * Records that bindService succeeded, not that the service is connected; the two can differ.
	 */
	private boolean mIsBound = false;
	/**
	 * Static, so it is shared by every controller instance. It holds the last state the service
	 * pushed and stays null until the first push.
	 */
	private static BackupState sBackupState = null;

	/**
	 * Constructor.
	 * 
	 * @param context Context
	 * @param observer Observer that will be notified when the state of backup changes
	 */
	public AmazonBackupController(
			Context context,
			Observer observer) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		mContext = context;

		// Wrapping the observer in a weak reference means the service's reference to the stub does
		// not keep it alive. Once it is collected, further state changes are only stored.
		mIBackupStateObserver = new WeakReferencingBackupStateObserverProxy(observer);

        mMAPAccountManager = new MAPAccountManager(context);
        mDemoManager = new DemoManager(context);
    }

	private static class WeakReferencingBackupStateObserverProxy extends
			IBackupStateObserver.Stub {

		private final WeakReference<Observer> mListener;

		public WeakReferencingBackupStateObserverProxy(Observer observer) {
			mListener = new WeakReference<Observer>(observer);
		}

		@Override
		public void onStateChange(BackupState state) throws RemoteException {
			// The state is stored before notifying, so an observer's update can read it through
			// getProgress or isBackupInProgress. The update itself carries no data.
			sBackupState = state;
			Observer observer = mListener.get();
			if (observer != null) {
				observer.update(null, null);
			}
		}
	}

	/**
	 * Bind to the backup manager service
	 */
	public void bind() {
		if (!mIsBound) {
			Intent intent = new Intent(
					"com.amazon.device.backup.action.BIND_TO_AMAZON_BACKUP_MANAGER");
			intent.setPackage("com.amazon.device.backup");
			// A true result means the binding was requested; the interface arrives later in
			// onServiceConnected. Calling bind again while bound does nothing.
			if (mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
				mIsBound = true;
			} else {
				throw new RuntimeException("Could not bind to AmazonBackupManager");
			}
		}
	}

    public boolean isBackupEnabled() {
    	checkService();
        try {
			return mIAmazonBackupManager.get().isBackupEnabled();
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
    }

    public boolean isBackupInProgress() {
    	checkService();
		return sBackupState.isBackupInProgress();
    }

    public void setBackupEnabled(boolean enabled) {
    	checkService();
        try {
			mIAmazonBackupManager.get().setBackupEnabled(enabled);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
    }

    public void startBackup() {
    	checkService();
        try {
			mIAmazonBackupManager.get().startBackup();
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
    }

    /**
     * Get the time when the last backup completed
     *
     * @return milliseconds since the epoch when the last backup completed. Null if no backup has completed yet
     */
    public Long getLastBackupTime() {
    	checkService();
		long lastBackupTime;
        try {
			lastBackupTime = mIAmazonBackupManager.get().getLastBackupTime();
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
        // Non-positive values map to null, for example 0 gives null and 1500 gives 1500.
        return lastBackupTime > 0 ? lastBackupTime : null;
    }

    public int getProgress() {
    	checkService();
        return sBackupState.getBackupPassState().getCurrentProgress();
    }

    public int getMaxProgress() {
    	checkService();
        return sBackupState.getBackupPassState().getMaxProgress();
    }
    
    public boolean isBackupAllowedForCurrentNetworkType() {
    	checkService();
    	try {
    		return mIAmazonBackupManager.get().isBackupAllowedForCurrentNetworkType();
    	} catch(RemoteException e) {
    		throw new RuntimeException(e);
    	}
    }

    public boolean isBackupBlockedByDevicePolicy()
    {
        checkService();
        try {
            return mIAmazonBackupManager.get().isBackupBlockedByDevicePolicy();
        } catch(RemoteException e) {
            throw new RuntimeException(e);
        }
    }
    
    // Get backup allowed status
    public BackupAllowedStatus getBackupAllowedStatus() {
        // Checks run in priority order: a device both blocked by policy and in demo mode reports
        // the policy reason. This first call throws if the service is not connected.
        if (isBackupBlockedByDevicePolicy()) {
            return BackupAllowedStatus.BACKUP_NOT_ALLOWED_ENTERPRISE_MDM_POLICY;
        }
        if (mDemoManager.isDemo()) {
            return BackupAllowedStatus.BACKUP_NOT_ALLOWED_DEMO_MODE;
        }
        // Registered here means MAPAccountManager reports at least one account.
        if (!isDeviceRegistered()) {
            return BackupAllowedStatus.BACKUP_NOT_ALLOWED_NOT_REGISTERED;
        }
        return BackupAllowedStatus.BACKUP_ALLOWED;
    }
    
    /**
     * Unbind from the backup manager service
     */
    public void unbind() {
        if (mIsBound) {
            // deleteObserver is skipped if the service already disconnected, and a failing one is
            // only logged; the unbind still happens.
            if (mIAmazonBackupManager.get() != null) {
                try {
					mIAmazonBackupManager.get().deleteObserver(mIBackupStateObserver);
				} catch (RemoteException e) {
					Log.w(TAG, "Could not remove the backup state observer", e);
				}
            }
            mContext.unbindService(mConnection);
            // Cleared after unbindService, so a second unbind does nothing.
            mIsBound = false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "Bound to " + IAmazonBackupManager.class.getSimpleName());
            // The observer is registered as soon as the interface exists. A failure is rethrown
            // from the connection callback.
            mIAmazonBackupManager.set(IAmazonBackupManager.Stub.asInterface(service));
            try {
				mIAmazonBackupManager.get().addObserver(mIBackupStateObserver);
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "Lost bind from " + IAmazonBackupManager.class.getSimpleName());
            // Only the reference is cleared; mIsBound stays true, so a later unbind still releases
            // the binding but skips deleteObserver.
            mIAmazonBackupManager.set(null);
        }
    };

	/**
	 * The check is on the connection rather than on mIsBound, because bind returns before the
	 * service connects.
	 */
	private void checkService() {
		if (mIAmazonBackupManager.get() == null) {
			throw new RuntimeException("You must call " + "bind"
					+ " wait for the service to be bound before calling any other methods on this class");
		}
	}
	
    private boolean isDeviceRegistered() {
        return !mMAPAccountManager.getAccounts().isEmpty();
    }

}

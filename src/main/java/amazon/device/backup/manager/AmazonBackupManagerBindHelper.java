package amazon.device.backup.manager;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amazon.dcp.framework.ServiceBinder;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Helper class for binding to the Amazon backup manager service.
 */
public class AmazonBackupManagerBindHelper {
    private static final String TAG = AmazonBackupManagerBindHelper.class.getSimpleName();

    private final Context mContext;

    private ServiceBinder mServiceBinder;
    /**
     * Cached after a successful bind. It stays null after a failed one, so the next call retries.
     */
    private IAmazonBackupManager mAmazonBackupManager;

    public AmazonBackupManagerBindHelper(Context context) {
        this.mContext = context;

        mServiceBinder = null;
        mAmazonBackupManager = null;
    }

    private ServiceBinder newServiceBinder() {
        Intent intent = new Intent("com.amazon.device.backup.action.BIND_TO_AMAZON_BACKUP_MANAGER");
        intent.setPackage("com.amazon.device.backup");

        return new ServiceBinder(mContext, intent, Context.BIND_AUTO_CREATE);
    }

    /**
     * Call this method to bind to the service. Call unbind() when finished.
     *
     * @return the Amazon backup manager, or null if the bind fails.
     */
    public synchronized IAmazonBackupManager bind() {
        // Repeat calls return the cached manager without rebinding.
        if (mAmazonBackupManager == null) {
            try {
                mServiceBinder = newServiceBinder();
                // Blocks the calling thread for up to one minute while waiting for the connection.
                final IBinder binder = (IBinder) mServiceBinder.bind(1L, TimeUnit.MINUTES);
                mAmazonBackupManager = IAmazonBackupManager.Stub.asInterface(binder);
            } catch (InterruptedException exception) {
                Log.w(TAG, "interrupted", exception);
                // Restore the interrupted status for callers
                Thread.currentThread().interrupt();
            } catch (TimeoutException exception) {
                // On timeout this returns null, and the caller must treat the service as
                // unavailable.
                Log.w(TAG, "timeout", exception);
            }
        }

        return mAmazonBackupManager;
    }

    /**
     * Call this method to unbind from the service.
     */
    public synchronized void unbind() {
        // This clears both fields, so a later bind() creates a new connection.
        if (mServiceBinder != null) {
            mServiceBinder.unbind();
            mServiceBinder = null;
            mAmazonBackupManager = null;
        }
    }
}

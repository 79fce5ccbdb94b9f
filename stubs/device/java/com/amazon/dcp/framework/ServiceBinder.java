/*
 * Stand-in for the device library's synchronous service binder (com.amazon.dcp.framework), which
 * this host does not have: binds with the given intent and waits for the connection.
 */
package com.amazon.dcp.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ServiceBinder {

    private final Context mContext;
    private final Intent mIntent;
    private final int mFlags;
    private final CountDownLatch mConnected = new CountDownLatch(1);
    private volatile IBinder mBinder;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = service;
            mConnected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
        }

        @Override
        public void onNullBinding(ComponentName name) {
            mConnected.countDown();
        }
    };

    public ServiceBinder(Context context, Intent intent, int flags) {
        mContext = context;
        mIntent = intent;
        mFlags = flags;
    }

    /**
     * Binds and waits for the connection. The callback runs on the thread that delivers it, so this
     * also works on the main thread.
     *
     * @return the binder the service delivered, or null if it delivered none
     */
    public IBinder bind(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        mBound = mContext.bindService(mIntent, mFlags, Runnable::run, mConnection);
        if (!mBound) {
            // No connection can come when the bind is refused.
            throw new TimeoutException("Could not bind to " + mIntent);
        }
        if (!mConnected.await(timeout, unit)) {
            throw new TimeoutException("No connection to " + mIntent + " in time");
        }
        return mBinder;
    }

    public void unbind() {
        if (mBound) {
            mBound = false;
            mContext.unbindService(mConnection);
        }
    }
}

/*
 * Adapts a remote IBackupOperation to the local BackupOperation interface. At construction it
 * registers one binder observer on the remote operation. That observer relays every callback
 * (start, error, pause, resume, update, finished) unchanged to a local
 * BackupOperationObserverList, so observers added later through registerObserver still receive
 * remote events. Progress queries go to the remote operation, and any RemoteException from it is
 * rethrown as an unchecked RuntimeException.
 */
package amazon.device.backup.manager;

import amazon.device.backup.BackupOperation;
import amazon.device.backup.BackupOperationObserver;
import amazon.device.backup.BackupOperationObserverList;
import amazon.device.backup.BackupOperationParameters;
import amazon.device.backup.BackupOperationProgress;
import amazon.device.backup.BackupOperationResult;
import amazon.device.backup.BackupOperationStatistics;

import android.os.RemoteException;

import com.amazon.dcp.framework.Checks;

/**
 * Proxy class for a {@link BackupOperation}, encapsulating access to an {@link IBackupOperation}.
 */
public class BackupOperationProxy implements BackupOperation
{
	/**
	 * Shared by the binder callback below and by registerObserver/unregisterObserver. It is
	 * assigned before the remote registration, so a callback that arrives during registration
	 * never sees it unset.
	 */
	private final BackupOperationObserverList mObserverList;

	private final IBackupOperation mOperation;


	public BackupOperationProxy(final IBackupOperation operation)
	{
		mObserverList = new BackupOperationObserverList();

		// Fails fast on a null operation, before any remote call is made.
		Checks.checkNotNull(operation, IllegalArgumentException.class, "operation must not be null");
		mOperation = operation;
		try
		{
			// Each proxy registers exactly one remote observer. Its methods may run on a binder
			// thread rather than the caller's thread, so local observers can be notified from that
			// thread.
			mOperation.registerObserver(new IBackupOperationObserver.Stub()
			{
				@Override
				public void onStart(final int numPackages)
				{
					mObserverList.notifyOnStart(numPackages);
				}

				@Override
				public void onError(final int error, final boolean isRetryable)
				{
					mObserverList.notifyOnError(error, isRetryable);
				}

				@Override
				public void onPause() throws RemoteException
				{
					mObserverList.notifyOnPause();
				}

				@Override
				public void onResume(final int packageNumBeingRestored, final String packageName)
				{
					mObserverList.notifyOnResume(packageNumBeingRestored, packageName);
				}

				@Override
				public void onUpdate(final int packageNumBeingRestored, final String packageName)
				{
					mObserverList.notifyOnUpdate(packageNumBeingRestored, packageName);
				}

				@Override
				public void onFinished(final BackupOperationResult result)
				{
					mObserverList.notifyOnFinished(result);
				}
			});
		}
		catch (final RemoteException e)
		{
			// If registration fails, the constructor throws unchecked and no proxy exists, so a
			// constructed proxy is always attached to its remote operation.
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getId()
	{
		throw new UnsupportedOperationException("NYI");
	}

	@Override
	public void registerObserver(final BackupOperationObserver observer)
	{
		// Purely local and makes no remote call, so an observer added here only sees events that
		// arrive after it is added.
		mObserverList.registerObserver(observer);
	}

	@Override
	public void unregisterObserver(final BackupOperationObserver observer)
	{
		mObserverList.unregisterObserver(observer);
	}

	@Override
	public BackupOperationParameters getParameters()
	{
		throw new UnsupportedOperationException("NYI");
	}

	@Override
	public BackupOperationProgress getProgress()
	{
		try
		{
			// Every call makes a fresh remote query and wraps the answer in a new
			// BackupOperationProgressImpl; nothing is cached between calls.
			return new BackupOperationProgressImpl(mOperation.getProgress());
		}
		catch (final RemoteException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public BackupOperationStatistics getStatistics()
	{
		throw new UnsupportedOperationException("NYI");
	}

	@Override
	public boolean tryToCancel()
	{
		return false;
	}

	@Override
	public void cancel()
	{
		throw new UnsupportedOperationException("NYI");
	}
}

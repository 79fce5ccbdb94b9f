/*
 * Carries two calls on a running backup or restore operation across Binder: reading its progress
 * and attaching an observer. asInterface returns the object itself when the binder lives in the
 * same process, and otherwise wraps the binder in Proxy. Proxy writes the interface token and the
 * arguments into a parcel; on the other side, Stub.onTransact checks the token, reads the
 * arguments in the same order and calls the real method. Both sides must agree on the transaction
 * codes and on the argument order.
 */
package amazon.device.backup.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * A backup or restore operation running in the backup manager service.
 */
public interface IBackupOperation extends IInterface
{
	public static abstract class Stub extends Binder implements IBackupOperation
	{
		private static final String DESCRIPTOR = "amazon.device.backup.manager.IBackupOperation";

		/**
		 * The codes count up from FIRST_CALL_TRANSACTION and are shared by Stub and Proxy, so
		 * inserting a method shifts every code after it.
		 */
		static final int TRANSACTION_getProgress = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_registerObserver = IBinder.FIRST_CALL_TRANSACTION + 1;

		public static IBackupOperation asInterface(final IBinder obj)
		{
			if (obj == null)
				return null;
			// queryLocalInterface finds an object only in the process that attached it under
			// DESCRIPTOR in the constructor; everywhere else, calls go through Proxy.
			final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return (iin != null && iin instanceof IBackupOperation) ? (IBackupOperation)iin : new Proxy(obj);
		}

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_getProgress:
					data.enforceInterface(DESCRIPTOR);
					final BackupOperationProgressInfo result = getProgress();
					reply.writeNoException();
					// A null result goes behind a zero flag.
					if (result != null)
					{
						reply.writeInt(1);
						result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					}
					else
					{
						reply.writeInt(0);
					}
					return true;
				case TRANSACTION_registerObserver:
					data.enforceInterface(DESCRIPTOR);
					// The observer arrives as a binder and is wrapped by its own asInterface, so a
					// null binder registers a null observer.
					registerObserver(IBackupOperationObserver.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IBackupOperation
		{
			private IBinder mRemote;

			Proxy(final IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public BackupOperationProgressInfo getProgress() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					// Flags 0 makes this a blocking call that waits for the reply.
					mRemote.transact(Stub.TRANSACTION_getProgress, data, reply, 0);
					reply.readException();
					// readException rethrows any exception the other side reported. The flag int
					// then chooses between parsing a BackupOperationProgressInfo and returning
					// null.
					return reply.readInt() != 0 ? BackupOperationProgressInfo.CREATOR.createFromParcel(reply) : null;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerObserver(final IBackupOperationObserver observer) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeStrongBinder(observer != null ? observer.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_registerObserver, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	public BackupOperationProgressInfo getProgress() throws RemoteException;

	public void registerObserver(IBackupOperationObserver observer) throws RemoteException;
}

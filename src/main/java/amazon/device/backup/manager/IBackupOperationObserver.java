/*
 * Sends the progress events of a running backup or restore operation from the backup manager
 * service to a client over Binder, one blocking transaction per event. The client extends Stub,
 * whose onTransact reads each event's arguments in the order Proxy wrote them and calls the
 * matching method. The service holds whatever asInterface returns: a Proxy, or the client's own
 * object when both run in one process. Proxy builds each parcel with newData and sends it through
 * call, which also disposes of it.
 */
package amazon.device.backup.manager;

import amazon.device.backup.BackupOperationResult;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks of a running {@link IBackupOperation}, sent by the backup manager service.
 */
public interface IBackupOperationObserver extends IInterface
{
	public static abstract class Stub extends Binder implements IBackupOperationObserver
	{
		private static final String DESCRIPTOR = "amazon.device.backup.manager.IBackupOperationObserver";

		/**
		 * The six codes follow FIRST_CALL_TRANSACTION in declaration order and must match in both
		 * processes; reordering them would route one event to another event's handler.
		 */
		static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onPause = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onResume = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_onUpdate = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 5;

		public static IBackupOperationObserver asInterface(final IBinder obj)
		{
			if (obj == null)
				return null;
			final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return (iin != null && iin instanceof IBackupOperationObserver) ? (IBackupOperationObserver)iin : new Proxy(obj);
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
				case TRANSACTION_onStart:
					data.enforceInterface(DESCRIPTOR);
					onStart(data.readInt());
					reply.writeNoException();
					return true;
				case TRANSACTION_onError:
					data.enforceInterface(DESCRIPTOR);
					// The boolean travels as an int and is read as true for any non-zero value.
					// The error code is read first because Proxy writes it first.
					onError(data.readInt(), data.readInt() != 0);
					reply.writeNoException();
					return true;
				case TRANSACTION_onPause:
					data.enforceInterface(DESCRIPTOR);
					onPause();
					reply.writeNoException();
					return true;
				case TRANSACTION_onResume:
					data.enforceInterface(DESCRIPTOR);
					// onResume and onUpdate share the same int-then-string layout, so only the
					// transaction code tells them apart.
					onResume(data.readInt(), data.readString());
					reply.writeNoException();
					return true;
				case TRANSACTION_onUpdate:
					data.enforceInterface(DESCRIPTOR);
					onUpdate(data.readInt(), data.readString());
					reply.writeNoException();
					return true;
				case TRANSACTION_onFinished:
					data.enforceInterface(DESCRIPTOR);
					// A zero flag delivers a null result.
					onFinished(data.readInt() != 0 ? BackupOperationResult.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IBackupOperationObserver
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

			/**
			 * Sends one call whose arguments the writer has already put behind the interface token.
			 */
			private void call(final int code, final Parcel data) throws RemoteException
			{
				// call takes ownership of data and recycles it in finally together with the reply.
				// A caller must not touch the parcel after handing it over, even when transact
				// throws.
				Parcel reply = Parcel.obtain();
				try
				{
					// Flags 0 makes the service wait until the client's method returns, and
					// readException rethrows anything the client reported.
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Every data parcel starts with the interface token that Stub.onTransact checks
			 * through enforceInterface; a parcel without that token is rejected on arrival.
			 */
			private Parcel newData()
			{
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(getInterfaceDescriptor());
				return data;
			}

			@Override
			public void onStart(final int numPackages) throws RemoteException
			{
				Parcel data = newData();
				data.writeInt(numPackages);
				call(Stub.TRANSACTION_onStart, data);
			}

			@Override
			public void onError(final int errorCode, final boolean isRecoverable) throws RemoteException
			{
				Parcel data = newData();
				data.writeInt(errorCode);
				data.writeInt(isRecoverable ? 1 : 0);
				call(Stub.TRANSACTION_onError, data);
			}

			@Override
			public void onPause() throws RemoteException
			{
				// onPause carries nothing but the token, so newData's parcel goes straight to
				// call.
				call(Stub.TRANSACTION_onPause, newData());
			}

			@Override
			public void onResume(final int packageIndex, final String packageName) throws RemoteException
			{
				Parcel data = newData();
				data.writeInt(packageIndex);
				data.writeString(packageName);
				call(Stub.TRANSACTION_onResume, data);
			}

			@Override
			public void onUpdate(final int packageIndex, final String packageName) throws RemoteException
			{
				Parcel data = newData();
				data.writeInt(packageIndex);
				data.writeString(packageName);
				call(Stub.TRANSACTION_onUpdate, data);
			}

			@Override
			public void onFinished(final BackupOperationResult result) throws RemoteException
			{
				Parcel data = newData();
				// A null result is sent as a single 0, which Stub turns back into a null argument;
				// otherwise a 1 comes before the ordinal.
				if (result != null)
				{
					data.writeInt(1);
					result.writeToParcel(data, 0);
				}
				else
				{
					data.writeInt(0);
				}
				call(Stub.TRANSACTION_onFinished, data);
			}
		}
	}

	public void onStart(int numPackages) throws RemoteException;

	public void onError(int errorCode, boolean isRecoverable) throws RemoteException;

	public void onPause() throws RemoteException;

	public void onResume(int packageIndex, String packageName) throws RemoteException;

	public void onUpdate(int packageIndex, String packageName) throws RemoteException;

	public void onFinished(BackupOperationResult result) throws RemoteException;
}

/*
 * Binder interface for a backup management service, in the standard AIDL layout. On the service
 * side, Stub receives each transaction, checks the interface token, reads the arguments, calls the
 * matching abstract method and writes the result. On the client side, the nested Proxy writes the
 * token and arguments into a Parcel, makes a blocking transact call and reads the reply. Both
 * sides must agree on DESCRIPTOR, the transaction codes, and the exact order and encoding of every
 * value: booleans go as ints 1/0, callback and operation objects as strong binders, and backup
 * lists as typed Parcelable arrays. Clients get an instance through asInterface.
 */
package amazon.device.backup.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.amazon.device.backup.settingspagehelpers.IBackupStateObserver;

/**
 * Service for managing backups on Amazon devices.
 */
public interface IAmazonBackupManager extends IInterface
{
	/**
	 * Service implementations extend this class and supply the abstract methods. The constructor
	 * registers the instance under DESCRIPTOR, which is what lets asInterface return it directly
	 * to callers in the same process.
	 */
	public static abstract class Stub extends Binder implements IAmazonBackupManager
	{
		/**
		 * Proxy writes this token first in every request and Stub checks it with enforceInterface,
		 * so a mismatch on either side makes every call fail.
		 */
		private static final String DESCRIPTOR = "amazon.device.backup.manager.IAmazonBackupManager";

		/**
		 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION in method order; for example,
		 * startRestore is FIRST_CALL_TRANSACTION + 1. A client and a service built with different
		 * numbering would dispatch calls to the wrong method.
		 */
		static final int TRANSACTION_getAvailableBackups = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_startRestore = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_purgeAllData = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_isPackageBackupRestoreAllowed = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_forceAllowDisallowPackageBackupRestore = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_removeAllForceAllowDisallow = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_doSynchronousBackupNow = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_registerBackupListener = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_unregisterBackupListener = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_startBackup = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_setBackupEnabled = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_isBackupInProgress = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_isBackupEnabled = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_isBackupAllowedForCurrentNetworkType = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_isBackupBlockedByDevicePolicy = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_getLastBackupTime = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_addObserver = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_deleteObserver = IBinder.FIRST_CALL_TRANSACTION + 17;

		/**
		 * A null binder yields null. If queryLocalInterface finds this Stub in the same process,
		 * that object is returned and calls skip Parcel marshalling entirely. Otherwise the binder
		 * is wrapped in a new Proxy, so each call with a remote binder creates a fresh Proxy
		 * object.
		 */
		public static IAmazonBackupManager asInterface(final IBinder obj)
		{
			if (obj == null)
				return null;
			final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			return (iin != null && iin instanceof IAmazonBackupManager) ? (IAmazonBackupManager)iin : new Proxy(obj);
		}

		public Stub()
		{
			// Without this registration, queryLocalInterface would find nothing, and even
			// same-process callers would go through a Proxy.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		/**
		 * Each case reads arguments in the same order Proxy wrote them, calls the implementation,
		 * and then writes writeNoException before any result. Proxy relies on that layout, because
		 * readException must consume that header before the result can be read.
		 */
		@Override
		public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException
		{
			switch (code)
			{
				// Answers a query for the interface name. It skips enforceInterface because the
				// caller is asking which interface this is rather than making a call on it.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_getAvailableBackups:
					// enforceInterface throws SecurityException when the token written by the
					// caller differs from DESCRIPTOR, so the method is never reached.
					data.enforceInterface(DESCRIPTOR);
					final BackupInfo[] result1 = getAvailableBackups(data.readString());
					reply.writeNoException();
					// The flag marks the elements as a return value. A null array is written as
					// length -1, and Proxy's createTypedArray turns that back into null.
					reply.writeTypedArray(result1, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					return true;
				case TRANSACTION_startRestore:
					data.enforceInterface(DESCRIPTOR);
					final IBackupOperation result2 = startRestore(data.readInt());
					reply.writeNoException();
					// The operation travels as its binder, or as a null binder when the
					// implementation returns null, so the client can drive it across processes.
					reply.writeStrongBinder(result2 != null ? result2.asBinder() : null);
					return true;
				case TRANSACTION_purgeAllData:
					data.enforceInterface(DESCRIPTOR);
					purgeAllData();
					reply.writeNoException();
					return true;
				case TRANSACTION_isPackageBackupRestoreAllowed:
					data.enforceInterface(DESCRIPTOR);
					final boolean result3 = isPackageBackupRestoreAllowed(data.readString());
					reply.writeNoException();
					// True becomes 1 and false becomes 0; Proxy treats any nonzero int as true.
					reply.writeInt(result3 ? 1 : 0);
					return true;
				case TRANSACTION_forceAllowDisallowPackageBackupRestore:
					data.enforceInterface(DESCRIPTOR);
					// The string is read before the int, matching the order in which Proxy writes
					// packageName and then allow.
					forceAllowDisallowPackageBackupRestore(data.readString(), data.readInt() != 0);
					reply.writeNoException();
					return true;
				case TRANSACTION_removeAllForceAllowDisallow:
					data.enforceInterface(DESCRIPTOR);
					removeAllForceAllowDisallow();
					reply.writeNoException();
					return true;
				case TRANSACTION_doSynchronousBackupNow:
					data.enforceInterface(DESCRIPTOR);
					final boolean result4 = doSynchronousBackupNow();
					reply.writeNoException();
					reply.writeInt(result4 ? 1 : 0);
					return true;
				case TRANSACTION_registerBackupListener:
					data.enforceInterface(DESCRIPTOR);
					// The listener arrives as a binder and is rebuilt into an interface here.
					// Proxy sends a null binder when the listener is null.
					registerBackupListener(IBackupListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case TRANSACTION_unregisterBackupListener:
					data.enforceInterface(DESCRIPTOR);
					unregisterBackupListener(IBackupListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case TRANSACTION_startBackup:
					data.enforceInterface(DESCRIPTOR);
					startBackup();
					reply.writeNoException();
					return true;
				case TRANSACTION_setBackupEnabled:
					data.enforceInterface(DESCRIPTOR);
					// Any nonzero int means enabled; Proxy only ever sends 1 or 0.
					setBackupEnabled(data.readInt() != 0);
					reply.writeNoException();
					return true;
				case TRANSACTION_isBackupInProgress:
					data.enforceInterface(DESCRIPTOR);
					final boolean result5 = isBackupInProgress();
					reply.writeNoException();
					reply.writeInt(result5 ? 1 : 0);
					return true;
				case TRANSACTION_isBackupEnabled:
					data.enforceInterface(DESCRIPTOR);
					final boolean result6 = isBackupEnabled();
					reply.writeNoException();
					reply.writeInt(result6 ? 1 : 0);
					return true;
				case TRANSACTION_isBackupAllowedForCurrentNetworkType:
					data.enforceInterface(DESCRIPTOR);
					final boolean result7 = isBackupAllowedForCurrentNetworkType();
					reply.writeNoException();
					reply.writeInt(result7 ? 1 : 0);
					return true;
				case TRANSACTION_isBackupBlockedByDevicePolicy:
					data.enforceInterface(DESCRIPTOR);
					final boolean result8 = isBackupBlockedByDevicePolicy();
					reply.writeNoException();
					reply.writeInt(result8 ? 1 : 0);
					return true;
				case TRANSACTION_getLastBackupTime:
					data.enforceInterface(DESCRIPTOR);
					final long result9 = getLastBackupTime();
					reply.writeNoException();
					// The value is written as a 64-bit long and read back with readLong, so no
					// range is lost.
					reply.writeLong(result9);
					return true;
				case TRANSACTION_addObserver:
					data.enforceInterface(DESCRIPTOR);
					addObserver(IBackupStateObserver.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case TRANSACTION_deleteObserver:
					data.enforceInterface(DESCRIPTOR);
					deleteObserver(IBackupStateObserver.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				default:
					// Codes outside this interface go to Binder's default handling, which serves
					// the framework's own codes and returns false for unknown ones.
					return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * Client side of the interface. Each method obtains two pooled Parcels, writes the token
		 * and arguments, and calls transact with flags 0, which is a blocking two-way call. It
		 * then calls readException so a service-side exception is rethrown here, reads any result,
		 * and recycles both Parcels in finally, so they return to the pool even if transact or
		 * readException throws.
		 */
		private static class Proxy implements IAmazonBackupManager
		{
			/**
			 * Binder of the remote Stub; every method sends its transaction through it.
			 */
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
				// Must equal the token Stub enforces, otherwise every call is rejected.
				return DESCRIPTOR;
			}

			@Override
			public BackupInfo[] getAvailableBackups(final String accountId) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BackupInfo[] result;
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeString(accountId);
					mRemote.transact(Stub.TRANSACTION_getAvailableBackups, data, reply, 0);
					// Rethrows any exception the service recorded in the reply. Only after this is
					// the reply positioned at the result.
					reply.readException();
					// The result is read inside try because the reply Parcel is recycled in
					// finally and cannot be read after that. A null array comes back as null.
					result = reply.createTypedArray(BackupInfo.CREATOR);
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public IBackupOperation startRestore(final int id) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				IBackupOperation result;
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeInt(id);
					mRemote.transact(Stub.TRANSACTION_startRestore, data, reply, 0);
					reply.readException();
					// The returned binder is rebuilt into an IBackupOperation that the client can
					// call remotely.
					result = IBackupOperation.Stub.asInterface(reply.readStrongBinder());
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void purgeAllData() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					mRemote.transact(Stub.TRANSACTION_purgeAllData, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isPackageBackupRestoreAllowed(final String packageName) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeString(packageName);
					mRemote.transact(Stub.TRANSACTION_isPackageBackupRestoreAllowed, data, reply, 0);
					reply.readException();
					// The int is read before finally recycles the reply; returning from inside try
					// still runs the finally block.
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void forceAllowDisallowPackageBackupRestore(final String packageName, final boolean allow) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeString(packageName);
					// The boolean is encoded as 1/0, matching Stub's `readInt() != 0` decoding.
					data.writeInt(allow ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_forceAllowDisallowPackageBackupRestore, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removeAllForceAllowDisallow() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					mRemote.transact(Stub.TRANSACTION_removeAllForceAllowDisallow, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean doSynchronousBackupNow() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					mRemote.transact(Stub.TRANSACTION_doSynchronousBackupNow, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerBackupListener(final IBackupListener listener) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					// A null listener is sent as a null binder rather than failing on the client
					// side.
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_registerBackupListener, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unregisterBackupListener(final IBackupListener listener) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregisterBackupListener, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startBackup() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					mRemote.transact(Stub.TRANSACTION_startBackup, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setBackupEnabled(final boolean isEnabled) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					// Same 1/0 encoding that Stub reads back with `readInt() != 0`.
					data.writeInt(isEnabled ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setBackupEnabled, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isBackupInProgress() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					mRemote.transact(Stub.TRANSACTION_isBackupInProgress, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isBackupEnabled() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					mRemote.transact(Stub.TRANSACTION_isBackupEnabled, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isBackupAllowedForCurrentNetworkType() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					mRemote.transact(Stub.TRANSACTION_isBackupAllowedForCurrentNetworkType, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isBackupBlockedByDevicePolicy() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					mRemote.transact(Stub.TRANSACTION_isBackupBlockedByDevicePolicy, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public long getLastBackupTime() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long result;
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					mRemote.transact(Stub.TRANSACTION_getLastBackupTime, data, reply, 0);
					reply.readException();
					// Paired with Stub's writeLong, so the full 64-bit value survives the trip.
					result = reply.readLong();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void addObserver(final IBackupStateObserver observer) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					// The observer is passed as its binder so the service can call back into this
					// process.
					data.writeStrongBinder(observer != null ? observer.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_addObserver, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void deleteObserver(final IBackupStateObserver observer) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeStrongBinder(observer != null ? observer.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_deleteObserver, data, reply, 0);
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

	/**
	 * Sends accountId as a string and returns the list of backups, which is null if the service
	 * returns null. Across processes, each method here throws RemoteException when the transaction
	 * itself fails.
	 */
	public BackupInfo[] getAvailableBackups(String accountId) throws RemoteException;

	/**
	 * The returned handle can be wrapped in BackupOperationProxy to fan its callbacks out to local
	 * observers. A null return passed there fails that class's null check.
	 */
	public IBackupOperation startRestore(int id) throws RemoteException;

	/**
	 * Sends no arguments and returns nothing, but the caller still blocks until the service
	 * replies or reports an exception.
	 */
	public void purgeAllData() throws RemoteException;

	/**
	 * Answers for one package name, returned as a boolean.
	 */
	public boolean isPackageBackupRestoreAllowed(String packageName) throws RemoteException;

	/**
	 * The string and the flag are written in that order, and Stub reads them back in the same
	 * order.
	 */
	public void forceAllowDisallowPackageBackupRestore(String packageName, boolean allow) throws RemoteException;

	public void removeAllForceAllowDisallow() throws RemoteException;

	/**
	 * The Proxy call blocks until the service returns its boolean, so calling it from a thread
	 * that must stay responsive will stall that thread for the whole call.
	 */
	public boolean doSynchronousBackupNow() throws RemoteException;

	/**
	 * Registration and unregisterBackupListener both send only the listener's binder, so the
	 * service sees the same binder for the same listener object.
	 */
	public void registerBackupListener(IBackupListener listener) throws RemoteException;

	public void unregisterBackupListener(IBackupListener listener) throws RemoteException;

	/**
	 * Returns nothing to the caller; any outcome has to be observed through the listener or state
	 * methods.
	 */
	public void startBackup() throws RemoteException;

	//Setter API
	public void setBackupEnabled(boolean isEnabled) throws RemoteException;

	//State
	public boolean isBackupInProgress() throws RemoteException;

	/**
	 * Returns the service's enabled flag, decoded from a nonzero int.
	 */
	public boolean isBackupEnabled() throws RemoteException;

	/**
	 * Boolean answer, sent as 1 or 0.
	 */
	public boolean isBackupAllowedForCurrentNetworkType() throws RemoteException;

	/**
	 * Boolean answer, sent as 1 or 0.
	 */
	public boolean isBackupBlockedByDevicePolicy() throws RemoteException;

	/**
	 * Returned as a raw long, exactly as the service wrote it.
	 */
	public long getLastBackupTime() throws RemoteException;

	/**
	 * A callback channel separate from registerBackupListener, with its own transaction code and
	 * its own observer type.
	 */
	public void addObserver(IBackupStateObserver observer) throws RemoteException;

	/**
	 * Sends the observer's binder, like addObserver does, so the service can match it to an
	 * earlier addObserver call.
	 */
	public void deleteObserver(IBackupStateObserver observer) throws RemoteException;
}

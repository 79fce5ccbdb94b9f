/*
 * Lets another process read a package's current Progress through one blocking Binder call.
 * asInterface gives the caller either the same-process object or a Proxy. Proxy sends the token;
 * Stub checks it, calls the implementer's getProgress and writes the answer behind a presence
 * flag. Proxy then reads that flag back into either a Progress or null.
 */
package amazon.device.backup.progress;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface through which another process reads a package's current {@link Progress}.
 */
public interface IProgressObserver extends IInterface
{
  public Progress getProgress()
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IProgressObserver
  {
    private static final String DESCRIPTOR = "amazon.device.backup.progress.IProgressObserver";
    /**
     * The only code is FIRST_CALL_TRANSACTION; a second method would need the next code, used the
     * same way on both sides.
     */
    static final int TRANSACTION_getProgress = IBinder.FIRST_CALL_TRANSACTION + 0;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IProgressObserver asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof test also sends a local object that is registered under this descriptor but
      // does not implement the interface through Proxy.
      if ((localInterface != null) && (localInterface instanceof IProgressObserver)) {
        return (IProgressObserver)localInterface;
      }
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case TRANSACTION_getProgress:
        data.enforceInterface(DESCRIPTOR);
        Progress result = getProgress();
        reply.writeNoException();
        // A null result goes behind a zero flag.
        if (result != null) {
          reply.writeInt(1);
          // PARCELABLE_WRITE_RETURN_VALUE marks the write as a return value, which a Parcelable
          // may use to release resources it hands back.
          result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
          reply.writeInt(0);
        }
        return true;
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy
      implements IProgressObserver
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public Progress getProgress()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // DESCRIPTOR is written directly here and matches the enforceInterface check in
          // onTransact.
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_getProgress, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0 ? Progress.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}

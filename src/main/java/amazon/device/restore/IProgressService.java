/*
 * Exposes two int readings of restore progress over Binder: a current count and a maximum.
 * Stub.onTransact answers each code by calling the implementer's getter and writing the int right
 * after the no-exception marker. Proxy sends both requests through one helper that writes only the
 * interface token and reads back one int. asInterface chooses between the same-process object and
 * a Proxy.
 */
package amazon.device.restore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the backup package's restore progress service.
 */
public interface IProgressService extends IInterface
{
  public int getCurrent()
    throws RemoteException;

  public int getMax()
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IProgressService
  {
    private static final String DESCRIPTOR = "amazon.device.restore.IProgressService";
    /**
     * getCurrent and getMax take the first two call codes, and Stub and Proxy must number them the
     * same way.
     */
    static final int TRANSACTION_getCurrent = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_getMax = IBinder.FIRST_CALL_TRANSACTION + 1;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IProgressService asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && (localInterface instanceof IProgressService)) {
        return (IProgressService)localInterface;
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
      case TRANSACTION_getCurrent:
        data.enforceInterface(DESCRIPTOR);
        int current = getCurrent();
        reply.writeNoException();
        // A primitive needs no presence flag, so the int follows writeNoException directly.
        reply.writeInt(current);
        return true;
      case TRANSACTION_getMax:
        data.enforceInterface(DESCRIPTOR);
        int max = getMax();
        reply.writeNoException();
        reply.writeInt(max);
        return true;
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy
      implements IProgressService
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

      public int getCurrent()
        throws RemoteException
      {
        return readInt(TRANSACTION_getCurrent);
      }

      public int getMax()
        throws RemoteException
      {
        // The two readings come from separate transactions, so a caller that wants both makes two
        // round trips and gets values taken at two different moments.
        return readInt(TRANSACTION_getMax);
      }

      /**
       * Both calls take no argument and answer one int.
       */
      private int readInt(int code)
        throws RemoteException
      {
        // Nothing follows the token, so the request carries only the interface check. Both parcels
        // are recycled even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(code, data, reply, 0);
          reply.readException();
          return reply.readInt();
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

/*
 * Defines a binder callback interface with two calls, onStart and onFinish, together with its
 * marshalling code. Stub runs on the receiving side: onTransact checks the interface token,
 * unpacks the arguments and calls the abstract methods. Proxy runs on the calling side and packs
 * the same arguments into a Parcel for mRemote.transact. Both sides must agree on the transaction
 * codes, the descriptor and the order of written values, and asInterface picks between the local
 * object and a Proxy.
 */
package amazon.device.backup.manager;

import amazon.device.backup.BackupOperationResult;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBackupListener extends IInterface
{
  public void onFinish(BackupOperationResult result)
    throws RemoteException;
  
  public void onStart(IBackupOperation operation)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IBackupListener
  {
    /**
     * Each Proxy call writes this as the interface token, and enforceInterface in onTransact
     * checks it, so a parcel built for another interface is rejected.
     */
    private static final String DESCRIPTOR = "amazon.device.backup.manager.IBackupListener";
    /**
     * Proxy and onTransact share these codes; changing one side alone would route a call to the
     * wrong method or to super.onTransact.
     */
    static final int TRANSACTION_onFinish = 2;
    static final int TRANSACTION_onStart = 1;
    
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IBackupListener asInterface(IBinder obj)
    {
      IBackupListener listener;
      if (obj == null) {
        listener = null;
      } else {
        // A caller in the same process gets the Stub object itself and makes direct Java calls; a
        // binder from another process has no local interface and is wrapped in a Proxy.
        IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
        if ((localInterface != null) && (localInterface instanceof IBackupListener)) {
          listener = (IBackupListener)localInterface;
        } else {
          listener = new Proxy(obj);
        }
      }
      return listener;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case TRANSACTION_onStart:
        data.enforceInterface(DESCRIPTOR);
        IBackupOperation operation = IBackupOperation.Stub.asInterface(data.readStrongBinder());
        onStart(operation);
        reply.writeNoException();
        break;
      case TRANSACTION_onFinish:
        data.enforceInterface(DESCRIPTOR);
        BackupOperationResult result;
        // Mirrors the flag the Proxy writes: 1 means a BackupOperationResult follows, and 0 means
        // onFinish receives null.
        if (data.readInt() != 0) {
          result = BackupOperationResult.CREATOR.createFromParcel(data);
        } else {
          result = null;
        }
        onFinish(result);
        reply.writeNoException();
        break;
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        break;
      default: 
        handled = super.onTransact(code, data, reply, flags);
      }
      return handled;
    }
    
    private static class Proxy
      implements IBackupListener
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
      
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      
      public void onFinish(BackupOperationResult result)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (result != null)
          {
            data.writeInt(1);
            result.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Flags 0 make this a two-way call that waits for the reply, and readException then
          // rethrows any exception the remote side reported.
          this.mRemote.transact(Stub.TRANSACTION_onFinish, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onStart(IBackupOperation operation)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(operation != null ? operation.asBinder() : null);
          this.mRemote.transact(Stub.TRANSACTION_onStart, data, reply, 0);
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
}

/*
 * Wraps another binder and hands each transaction to it through onTransact, so a service in this
 * process is still called through Parcels.
 */
package testsupport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** A binder that hides the local object, so asInterface gives a Proxy that parcels every call. */
public final class RemoteBinder extends Binder {
    private final IBinder mTarget;

    private RemoteBinder(IBinder target) {
        mTarget = target;
    }

    public static IBinder of(IInterface local) {
        return new RemoteBinder(local.asBinder());
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // Returning null here is what makes asInterface build a Proxy instead of handing back the
        // local object.
        return null;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return mTarget.transact(code, data, reply, flags);
    }
}

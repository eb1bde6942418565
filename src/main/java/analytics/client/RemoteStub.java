/*
 * Server-side base for Binder calls that registers itself under a descriptor and sends incoming
 * transactions on to dispatchTransaction.
 */
package analytics.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String descriptor) {
        // attachInterface lets queryLocalInterface return this object to callers in the same
        // process that ask for the same descriptor.
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the last user transaction code are handled by Binder itself
        if (code > 16777215) {
            // A system code that Binder does not handle still falls through to
            // dispatchTransaction.
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // A user transaction code must carry the matching interface token. enforceInterface
            // throws otherwise, before any dispatch happens.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(code, data, reply, flags);
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}

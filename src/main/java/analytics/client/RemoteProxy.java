/*
 * Client-side base for Binder calls. createRequestParcel writes the interface token before any
 * arguments, and transactAndRead makes a synchronous transact and then rethrows any exception the
 * remote side wrote into the reply.
 */
package analytics.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected final Parcel createRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(descriptor);
        return obtain;
    }

    /**
     * Both parcels are recycled even when transact or readException throws, so data must not be
     * used after this call.
     */
    protected final void transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            binder.transact(code, data, obtain, 0);
            obtain.readException();
        } finally {
            data.recycle();
            obtain.recycle();
        }
    }

    protected RemoteProxy(IBinder iBinder, String descriptorName) {
        binder = iBinder;
        descriptor = descriptorName;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}

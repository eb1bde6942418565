package analytics.client;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Binder end through which the analytics service answers a request: transaction 1 carries one
 * Bundle, or null, which is handed to setResult.
 */
public abstract class BundleCallbackStub extends RemoteStub {
    protected BundleCallbackStub() {
        super("com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    public abstract void setResult(Bundle bundle);

    @Override
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        // The sender writes 1 before a bundle and 0 for null.
        setResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        return true;
    }
}

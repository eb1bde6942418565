/*
 * Task that asks the service for a value by name, with the reply written into the callback.
 */
package analytics.client;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class RemoteTaskWithName extends RemoteTask {
    final BundleResultCallback callback;
    final String name;
    final FrontendApi owner2;

    RemoteTaskWithName(FrontendApi frontendApi, String valueName, BundleResultCallback bundleResultCallback) {
        super(frontendApi, true);
        owner2 = frontendApi;
        name = valueName;
        callback = bundleResultCallback;
    }

    @Override
    void execute() throws RemoteException {
        Preconditions.checkNotNull(FrontendApi.getService(owner2)).requestByName(name, callback);
    }

    /**
     * Sets null when the owner is disabled or the call throws, so awaitResult returns early
     * instead of timing out.
     */
    @Override
    protected final void onSkipped() {
        callback.setResult(null);
    }
}

/*
 * Task that sends a Bundle of extras to the service along with the task's creation time, and
 * receives the reply through the callback.
 */
package analytics.client;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class RemoteTaskWithExtras extends RemoteTask {
    final BundleResultCallback callback;
    final Bundle extras;
    final FrontendApi owner2;

    RemoteTaskWithExtras(FrontendApi frontendApi, Bundle bundle, BundleResultCallback bundleResultCallback) {
        super(frontendApi, true);
        owner2 = frontendApi;
        extras = bundle;
        callback = bundleResultCallback;
    }

    @Override
    void execute() throws RemoteException {
        Preconditions.checkNotNull(FrontendApi.getService(owner2)).performWithExtras(extras, callback, creationTime);
    }

    /**
     * A null result on skip or failure unblocks any thread waiting on the callback instead of
     * leaving it until its timeout.
     */
    @Override
    protected final void onSkipped() {
        callback.setResult(null);
    }
}

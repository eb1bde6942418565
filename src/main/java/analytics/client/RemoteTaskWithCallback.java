/*
 * Task that asks the service for a single result delivered into the given callback. If the task is
 * skipped or fails, the callback gets null so that waiters wake.
 */
package analytics.client;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class RemoteTaskWithCallback extends RemoteTask {
    final BundleResultCallback callback;
    final FrontendApi owner2;

    RemoteTaskWithCallback(FrontendApi frontendApi, BundleResultCallback bundleResultCallback) {
        super(frontendApi, true);
        owner2 = frontendApi;
        callback = bundleResultCallback;
    }

    @Override
    void execute() throws RemoteException {
        Preconditions.checkNotNull(FrontendApi.getService(owner2)).requestResult(callback);
    }

    @Override
    protected final void onSkipped() {
        callback.setResult(null);
    }
}

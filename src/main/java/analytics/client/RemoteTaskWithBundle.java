/*
 * Task that asks the service for entries matching a key and value, with a flag, and delivers them
 * through a BundleResultCallback.
 */
package analytics.client;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class RemoteTaskWithBundle extends RemoteTask {
    final boolean flag;
    final BundleResultCallback callback;
    final String key;
    final FrontendApi owner2;
    final String value;

    RemoteTaskWithBundle(FrontendApi frontendApi, String name, String valueName, boolean flagValue, BundleResultCallback bundleResultCallback) {
        super(frontendApi, true);
        owner2 = frontendApi;
        key = name;
        value = valueName;
        flag = flagValue;
        callback = bundleResultCallback;
    }

    @Override
    void execute() throws RemoteException {
        Preconditions.checkNotNull(FrontendApi.getService(owner2)).requestEntries(key, value, flag, callback);
    }

    /**
     * Completing the callback with null when the task is skipped or fails stops a thread in
     * awaitResult from waiting out its full timeout.
     */
    @Override
    protected final void onSkipped() {
        callback.setResult(null);
    }
}

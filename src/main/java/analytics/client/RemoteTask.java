/*
 * Base for queued calls to the remote service. The constructor records wall-clock and elapsed time
 * from the owner's clock. run calls onSkipped instead of execute when the owner is disabled, and
 * when execute throws it reports the error to the owner and then calls onSkipped.
 */
package analytics.client;

import android.os.RemoteException;

abstract class RemoteTask implements Runnable {
    final long creationTime;
    final long elapsedTime;
    final FrontendApi owner;
    final boolean logErrors;

    /**
     * Runs when execute is skipped or throws. The default is empty, and tasks that hold a callback
     * override it to release a waiting caller.
     */
    protected void onSkipped() {
    }

    abstract void execute() throws RemoteException;

    RemoteTask(FrontendApi frontendApi, boolean logErrors) {
        owner = frontendApi;
        creationTime = frontendApi.clock.currentTimeMillis();
        elapsedTime = frontendApi.clock.elapsedRealtime();
        this.logErrors = logErrors;
    }

    @Override
    public final void run() {
        if (FrontendApi.isDisabled(owner)) {
            onSkipped();
            return;
        }
        try {
            execute();
        } catch (Exception e) {
            FrontendApi.handleError(owner, e, false, logErrors);
            onSkipped();
        }
    }
}

/*
 * Task that sends an event with a key, a value, extras and two flags to the service, stamped with
 * a time given by the caller or else the task's creation time.
 */
package analytics.client;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class RemoteTaskWithTimeout extends RemoteTask {
    final boolean flag;
    final boolean otherFlag;
    final Bundle extras;
    final String key;
    final FrontendApi owner2;
    final String value;
    final Long timeout;

    RemoteTaskWithTimeout(FrontendApi frontendApi, Long time, String keyName, String valueName, Bundle bundle, boolean flagValue, boolean otherFlagValue) {
        super(frontendApi, true);
        owner2 = frontendApi;
        timeout = time;
        key = keyName;
        this.value = valueName;
        extras = bundle;
        flag = flagValue;
        otherFlag = otherFlagValue;
    }

    @Override
    void execute() throws RemoteException {
        Long timeoutValue = this.timeout;
        // A null timeout falls back to the wall-clock time taken when the task was built. For
        // example, null sends creationTime, while 5000L sends 5000.
        long time = timeoutValue == null ? creationTime : timeoutValue;
        Preconditions.checkNotNull(FrontendApi.getService(owner2)).sendEvent(key, value, extras, flag, otherFlag, time);
    }
}

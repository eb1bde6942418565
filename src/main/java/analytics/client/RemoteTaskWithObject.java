/*
 * Task that sends a named, keyed value to the service with a flag and the task's creation time.
 * The value is wrapped with ObjectWrapper for the Binder call. There is no callback, so a skip or
 * a failure sends no reply to anyone.
 */
package analytics.client;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class RemoteTaskWithObject extends RemoteTask {
    final boolean flag;
    final String key;
    final String name;
    final FrontendApi owner2;
    final Object value;

    RemoteTaskWithObject(FrontendApi frontendApi, String valueName, String keyName, Object valueObject, boolean flagValue) {
        super(frontendApi, true);
        owner2 = frontendApi;
        name = valueName;
        key = keyName;
        value = valueObject;
        flag = flagValue;
    }

    @Override
    void execute() throws RemoteException {
        Preconditions.checkNotNull(FrontendApi.getService(owner2)).sendProperty(name, key, ObjectWrapper.wrap(value), flag, creationTime);
    }
}

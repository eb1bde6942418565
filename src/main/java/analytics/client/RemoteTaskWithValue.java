/*
 * Task that reports a status to the service with level 5, a name and one wrapped value, and sends
 * the two remaining slots as wrapped nulls.
 */
package analytics.client;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class RemoteTaskWithValue extends RemoteTask {
    final String name;
    final FrontendApi owner2;
    final Object value;

    RemoteTaskWithValue(FrontendApi frontendApi, boolean flag, int level, String valueName, Object valueObject, Object secondObject, Object thirdObject) {
        // Passes false for logErrors to RemoteTask, which forwards it to the owner's error handler
        // when execute throws.
        super(frontendApi, false);
        owner2 = frontendApi;
        name = valueName;
        value = valueObject;
    }

    @Override
    void execute() throws RemoteException {
        Preconditions.checkNotNull(FrontendApi.getService(owner2)).reportStatus(5, name, ObjectWrapper.wrap(value), ObjectWrapper.wrap(null), ObjectWrapper.wrap(null));
    }
}

/*
 * Declares the calls that the remote analytics service accepts. Four are requests answered through
 * a BundleCallbackStub, and three are reports that expect no answer. Each call can throw
 * RemoteException, as binder calls do when the remote side fails.
 */
package analytics.client;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * The remote analytics service that the queued RemoteTasks call. Answers come back through the
 * given callback.
 */
interface AnalyticsService {
    void requestEntries(String key, String value, boolean flag, BundleCallbackStub callback) throws RemoteException;

    void requestResult(BundleCallbackStub callback) throws RemoteException;

    void performWithExtras(Bundle extras, BundleCallbackStub callback, long time) throws RemoteException;

    void requestByName(String name, BundleCallbackStub callback) throws RemoteException;

    /**
     * IObjectWrapper carries a value across the binder as an opaque object.
     */
    void sendProperty(String name, String key, IObjectWrapper value, boolean flag, long time) throws RemoteException;

    void sendEvent(String key, String value, Bundle extras, boolean flag, boolean otherFlag, long time) throws RemoteException;

    void reportStatus(int level, String name, IObjectWrapper value, IObjectWrapper second, IObjectWrapper third) throws RemoteException;
}

/*
 * Hands a Bundle from the thread that produces it to a thread that waits for it. The producer
 * calls setResult, and a caller blocks in awaitResult until a value arrives or the timeout passes.
 * The result field holds the value and also serves as the monitor for wait and notify. resultSet
 * lets a caller that arrives after setResult return at once.
 */
package analytics.client;

import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class BundleResultCallback extends BundleCallbackStub {
    private final AtomicReference result = new AtomicReference();
    private boolean resultSet;

    /**
     * A null bundle or a missing "r" entry gives null. A value of the wrong type is logged with
     * both class names and then rethrown, so the caller still gets the ClassCastException.
     */
    public static final Object castBundleValue(Bundle bundle, Class cls) {
        if (bundle == null) {
            return null;
        }
        Object obj = bundle.get("r");
        if (obj == null) {
            return null;
        }
        try {
            return cls.cast(obj);
        } catch (ClassCastException e) {
            Log.w("AM", String.format("Unexpected object type. Expected, Received: %s, %s", new Object[]{cls.getCanonicalName(), obj.getClass().getCanonicalName()}), e);
            throw e;
        }
    }

    public final String getStringResult(long timeoutMillis) {
        Bundle awaitResult = awaitResult(timeoutMillis);
        return awaitResult == null ? null : (String) castBundleValue(awaitResult, String.class);
    }

    @Override
    public final void setResult(Bundle bundle) {
        synchronized (result) {
            try {
                result.set(bundle);
                resultSet = true;
            } finally {
                result.notify();
            }
        }
    }

    public final Bundle awaitResult(long timeoutMillis) {
        synchronized (result) {
            // If setResult already ran, the stored value is returned without waiting. On timeout
            // the current value is returned, which may be null. An interrupt returns null.
            if (!resultSet) {
                try {
                    // A timeout of 0 makes wait block with no limit, and a negative timeout makes
                    // wait throw IllegalArgumentException.
                    result.wait(timeoutMillis);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return (Bundle) result.get();
        }
    }
}

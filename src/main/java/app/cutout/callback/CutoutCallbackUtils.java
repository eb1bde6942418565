/*
 * Creates DefaultCutoutCallbackFactory by reflection, so code outside this package gets a factory
 * without naming that package-private class; reflective failures are logged, and the caller gets
 * null.
 */
package app.cutout.callback;

import android.annotation.SuppressLint;
import android.util.Log;

public class CutoutCallbackUtils {
    @SuppressLint("LongLogTag")
    public static CutoutCallbackFactory createFactory() {
        Class<?> clz = null;
        try {
            clz = DefaultCutoutCallbackFactory.class;
            return (CutoutCallbackFactory) clz.newInstance();
        } catch (InstantiationException e) {
            Log.e("CutoutCallbackUtils", "InstantiationException  " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("CutoutCallbackUtils", "IllegalAccessException  " + e.getMessage());
        }
        // Callers must check for null here before calling createCallback.
        return null;
    }
}

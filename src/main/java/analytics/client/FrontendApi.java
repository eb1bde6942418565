package analytics.client;

import android.util.Log;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;

/**
 * Front end of the analytics client: the clock that stamps each RemoteTask, the switch that turns
 * collection off, and the remote service the tasks call (null while not connected, so a task then
 * fails into handleError).
 */
public class FrontendApi {
    private static final String TAG = "FA";

    final Clock clock = DefaultClock.getInstance();
    private boolean disabled;
    private AnalyticsService service;

    static boolean isDisabled(FrontendApi api) {
        return api.disabled;
    }

    static AnalyticsService getService(FrontendApi api) {
        return api.service;
    }

    /**
     * With disable set, collection stays off from now on; with log set, the failure is logged as
     * lost data.
     */
    static void handleError(FrontendApi api, Exception e, boolean disable, boolean log) {
        api.disabled |= disable;
        if (log) {
            Log.w(TAG, "Error with data collection. Data lost.", e);
        }
    }
}

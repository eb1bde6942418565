package analytics;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the analytics service: events are only written to the log.
 */
public class Analytics {
    public static void logEvent(Context context, String name) {
        Log.i("Analytics", name);
    }
}

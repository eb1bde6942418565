package startup;

import android.content.Context;

/**
 * The work the app starts once at process start.
 */
public class StartupTask {
    private final Context context;
    private final boolean debug;

    private StartupTask(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.debug = debug;
    }

    public static StartupTask create(Context context, Boolean debug) {
        return new StartupTask(context, Boolean.TRUE.equals(debug));
    }

    public void start() {
    }
}

/*
 * install puts a CrashHandler in front of whatever default handler is set at that moment and keeps
 * that one in previous. uncaughtException writes the report first and only then passes the crash
 * on.
 */
package crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception to files/crash/crash-TIME.txt, then hands it on to the handler
 * that was installed before, so the process still ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final File crashDir;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.crashDir = new File(context.getFilesDir(), "crash");
        this.previous = previous;
    }

    public static void install(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Only the current default is checked, so a second install call does nothing and the
        // handler never wraps itself.
        if (current instanceof CrashHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, current));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The result of mkdirs is not checked. If the folder is missing, the FileWriter throws and
        // the failure is only logged.
        crashDir.mkdirs();
        File file = new File(crashDir, "crash-" + System.currentTimeMillis() + ".txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            Log.e("CrashHandler", "cannot write " + file, e);
        }
        // previous is null when no default handler was set before install.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}

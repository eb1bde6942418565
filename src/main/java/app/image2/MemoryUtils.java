/*
 * Reports the system's currently available memory in whole megabytes, truncated, so 1.9 MB yields
 * 1.
 */
package app.image2;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    public static int getAvailableMemoryMb(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return (int) (mi.availMem / 1024.f / 1024.f);
    }
}

package config;

import android.content.Context;

import java.io.File;

/**
 * Where shop downloads live: the local root folder the download workers write under, and the
 * remote base address item paths are resolved against while they are not downloaded.
 */
public class DownloadPaths {
    private static final String BASE_PATH = "https://cdn.example/photolib/";
    private static final String BACKUP_BASE_PATH = "https://storage-intl.example/photolib/";

    /**
     * The app's external files folder "download" (internal files folder when there is no
     * external storage), created on first use; null when it cannot be created.
     */
    public static String getRootDir(Context context) {
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getPath();
    }

    public static String getBasePath() {
        return BASE_PATH;
    }

    // The origin server, tried when the CDN fails.
    public static String getBackupBasePath() {
        return BACKUP_BASE_PATH;
    }
}

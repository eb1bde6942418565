package model;

import java.io.File;

/**
 * One file of a multiple-file download: where it goes, its remote path and which part it is
 * (0 main, 1 cover, 2 thumbnail).
 */
public class DownloadEntry {
    private final File file;
    private final String urlPath;
    private final int type;

    public DownloadEntry(File file, String urlPath, int type) {
        this.file = file;
        this.urlPath = urlPath;
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public int getType() {
        return type;
    }
}

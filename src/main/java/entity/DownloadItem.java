package entity;

import androidx.room.PrimaryKey;

/**
 * Columns every downloadable shop row shares: the remote name, the local copy and the download
 * bookkeeping. downloadState is 0 (not downloaded), 1 (downloading) or 2 (downloaded);
 * needDownload is 1 while the file still has to be fetched. versionCode is the remote config's
 * version of the row; needPay marks paid content.
 */
public abstract class DownloadItem {
    @PrimaryKey
    private long id;
    private String type;
    private String name;
    private String groupName;
    private String localPath;
    private boolean downloaded;
    private int downloadState;
    private int needDownload;
    private int progress;
    private int position;
    private String versionCode;
    private boolean needPay;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getNeedDownload() {
        return needDownload;
    }

    public void setNeedDownload(int needDownload) {
        this.needDownload = needDownload;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    /**
     * The file's name on the server; the download workers look the row up by it and save the
     * file under it.
     */
    public String getFileName() {
        return name;
    }

    /**
     * Downloads of one type share a folder under the download root.
     */
    public String getFolderName() {
        return type;
    }

    /**
     * Rows of a group get a sub-folder named after it; rows without a group get none.
     */
    public String getSubFolderName() {
        return groupName;
    }
}

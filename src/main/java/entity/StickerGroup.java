package entity;

import android.text.TextUtils;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A sticker group of the shop; its stickers are the StickerItem rows with its name as group name.
 */
@Entity
public class StickerGroup extends DownloadItem {
    private String displayName;
    private String backgroundColor;
    private String displayImage;
    private String modelImage;
    private String coverPath;
    private long lastUpdated;

    public StickerGroup() {
    }

    @Ignore
    public StickerGroup(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getDisplayImage() {
        return displayImage;
    }

    public void setDisplayImage(String displayImage) {
        this.displayImage = displayImage;
    }

    public String getModelImage() {
        return modelImage;
    }

    public void setModelImage(String modelImage) {
        this.modelImage = modelImage;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Where the cover comes from: 0 its downloaded file, 1 its path on the content server.
     */
    public int getSourceType() {
        return TextUtils.isEmpty(getLocalPath()) ? 1 : 0;
    }

    /**
     * The cover: its downloaded file, else its path on the content server.
     */
    public String getPath() {
        return getSourceType() == 0 ? getLocalPath() : coverPath;
    }
}

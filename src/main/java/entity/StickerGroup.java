package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A sticker group of the shop; its stickers are the StickerItem rows with its name as group name.
 */
@Entity
public class StickerGroup extends DownloadItem {
    private String displayName;
    private String iconPath;
    // 0: iconPath is a local path, 1: it is relative to the download server.
    private int sourceType;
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

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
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
}

package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A sticker group of the shop; its stickers are the StickerItem rows with its name as group name.
 */
@Entity
public class StickerGroup extends DownloadItem {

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

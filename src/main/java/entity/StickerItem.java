package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * One sticker of a sticker group (download type "sticker"). Price type 0 is free.
 */
@Entity
public class StickerItem extends DownloadItem {

    public StickerItem() {
    }

    @Ignore
    public StickerItem(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }

    private String path;
    private int priceType;
    private String thumbPath;
    // A vector (SVG) sticker is drawn from its XML; 0 stores it in the app's assets.
    private boolean svg;
    private int storageType;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public boolean isSvg() {
        return svg;
    }

    public void setSvg(boolean svg) {
        this.svg = svg;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }
}

package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A font group of the shop (type "font"), from the remote config; its fonts are the FontItem
 * rows with its name as group name.
 */
@Entity
public class Photo extends DownloadItem {
    private String enName;
    private String bgColor;
    private String thumbPath;
    private String storeImg;

    public Photo() {
    }

    @Ignore
    public Photo(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getStoreImg() {
        return storeImg;
    }

    public void setStoreImg(String storeImg) {
        this.storeImg = storeImg;
    }
}

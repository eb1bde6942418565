package entity;

/**
 * Columns of a group from the remote configs (cutout background groups, font groups): its English
 * name, colour, thumbnail and store image.
 */
public abstract class ConfigGroup extends DownloadItem {
    private String enName;
    private String bgColor;
    private String thumbPath;
    private String storeImg;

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

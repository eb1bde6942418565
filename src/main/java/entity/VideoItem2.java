/*
 * Holds one cutout stencil as a Room row: the inherited id, type and name, display data (title,
 * category, size, favourite flag, purchase status, thumbnail, preview and image paths), and three
 * files. The main file, the cover and the thumbnail each have their own remote file name, url and
 * local path, kept in separate columns. Each field is read and written only through its own getter
 * and setter, with no derived values or checks, so callers decide which path to use.
 */
package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A cutout stencil of the shop (download type "cutout_stencil"): a main file, a cover and a thumbnail, each with its remote file name, address and local copy.
 */
@Entity
public class VideoItem2 extends DownloadItem {

    /**
     * Room builds each loaded row through this constructor and then sets every stored column, so
     * it must stay public and take no arguments.
     */
    public VideoItem2() {
    }

    @Ignore
    public VideoItem2(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }

    /**
     * The background image takes its title from its category, but a stencil keeps its title in a
     * column separate from category.
     */
    private String title;
    private String thumbPath;
    private String previewPath;
    private String imagePath;
    private boolean favorite;
    private String category;
    private int width;
    private int height;
    private int purchaseStatus;
    /**
     * The main file's name, url and local path are independent: a setter on one leaves the other
     * two unchanged, so a local path can be set while the name and url stay as they were.
     */
    private String mainFileName;
    private String mainUrl;
    private String mainLocalPath;
    private String coverFileName;
    private String coverUrl;
    private String coverLocalPath;
    private String thumbFileName;
    private String thumbUrl;
    private String thumbLocalPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    public String getMainFileName() {
        return mainFileName;
    }

    public void setMainFileName(String mainFileName) {
        this.mainFileName = mainFileName;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getMainLocalPath() {
        return mainLocalPath;
    }

    public void setMainLocalPath(String mainLocalPath) {
        this.mainLocalPath = mainLocalPath;
    }

    public String getCoverFileName() {
        return coverFileName;
    }

    public void setCoverFileName(String coverFileName) {
        this.coverFileName = coverFileName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverLocalPath() {
        return coverLocalPath;
    }

    public void setCoverLocalPath(String coverLocalPath) {
        this.coverLocalPath = coverLocalPath;
    }

    public String getThumbFileName() {
        return thumbFileName;
    }

    public void setThumbFileName(String thumbFileName) {
        this.thumbFileName = thumbFileName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbLocalPath() {
        return thumbLocalPath;
    }

    public void setThumbLocalPath(String thumbLocalPath) {
        this.thumbLocalPath = thumbLocalPath;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

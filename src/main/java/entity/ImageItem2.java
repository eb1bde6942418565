/*
 * Holds one cutout background image as a Room row: the inherited id, type and name, plus paths to
 * the file, its thumbnail and its preview, a favourite flag, a category, and a width and height.
 * Room fills loaded rows through the empty constructor and the setters. getTitle has no field of
 * its own, so setCategory changes both values.
 */
package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A cutout background image of the shop (download type "cutout_background"), one file.
 */
@Entity
public class ImageItem2 extends DownloadItem {

    public ImageItem2() {
    }

    @Ignore
    public ImageItem2(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }

    private String path;
    private String thumbPath;
    private String previewPath;
    private boolean favorite;
    private String category;
    private int width;
    private int height;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The title of the background group the picture is listed under, which is its category.
     */
    public String getTitle() {
        return category;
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

/*
 * Holds one downloadable font as a Room row: the inherited id, type and name, plus its file path,
 * thumbnail path, favourite flag, display name and place in the shop list. Each of these is read
 * and written only through its getter and setter. Room fills rows through the empty constructor
 * and the setters; code builds items through the three-argument one.
 */
package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A downloadable font (download type "font").
 */
@Entity
public class FontItem extends DownloadItem {

    private String path;
    private String thumbPath;
    private boolean favorite;
    private String displayName;
    private int shopPosition;
    // The icon of a font that comes with the app; not stored.
    @Ignore
    private int iconRes;

    /**
     * Room creates each loaded row with this constructor and then sets every stored column through
     * the setters.
     */
    public FontItem() {
    }

    @Ignore
    public FontItem(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }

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

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getShopPosition() {
        return shopPosition;
    }

    public void setShopPosition(int shopPosition) {
        this.shopPosition = shopPosition;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}

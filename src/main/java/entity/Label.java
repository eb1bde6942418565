package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A mosaic of the editor's shop (download type "mosaic").
 */
@Entity
public class Label extends DownloadItem {

    public Label() {
    }

    @Ignore
    public Label(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }

    // The icon of a built-in mosaic style of the editor, which no row stores.
    @Ignore
    private int iconRes;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * The drawable a built-in style is selected by; 0 for a downloaded style.
     */
    public int getRefId() {
        return iconRes;
    }
}

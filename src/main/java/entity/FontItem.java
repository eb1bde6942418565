package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A downloadable font (download type "font").
 */
@Entity
public class FontItem extends DownloadItem {

    public FontItem() {
    }

    @Ignore
    public FontItem(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }
}

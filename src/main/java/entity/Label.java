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
}

package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A free background of the shop (download type "free_background").
 */
@Entity
public class Category extends DownloadItem {

    public Category() {
    }

    @Ignore
    public Category(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }
}

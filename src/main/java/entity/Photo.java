package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A font group of the shop (type "font"), from the remote config; its fonts are the FontItem
 * rows with its name as group name.
 */
@Entity
public class Photo extends ConfigGroup {

    public Photo() {
    }

    @Ignore
    public Photo(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }
}

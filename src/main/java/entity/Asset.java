package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A cutout background group of the shop (type "cutout_background"), from the remote config;
 * its backgrounds are the ImageItem2 rows with its name as group name.
 */
@Entity
public class Asset extends ConfigGroup {

    public Asset() {
    }

    @Ignore
    public Asset(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }
}

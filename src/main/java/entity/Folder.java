package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A stencil group of the cutout shop (the catalogue's "cutoutStencilGroup"); only its key is read
 * so far.
 */
@Entity
public class Folder {
    @PrimaryKey
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}

package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of the shop database's Sticker table; only its key is read so far.
 */
@Entity
public class Sticker {
    @PrimaryKey
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}

package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of the shop database's Brush table; only its key is read so far.
 */
@Entity
public class Brush {
    @PrimaryKey
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}

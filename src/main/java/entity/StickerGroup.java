package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A sticker group of the shop; its stickers are the StickerItem rows with its name as group name.
 */
@Entity
public class StickerGroup extends DownloadItem {

    public StickerGroup() {
    }

    @Ignore
    public StickerGroup(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }
}

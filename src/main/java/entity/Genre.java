package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A poster cover of the shop (download type "poster_cover"), grouped by poster collage; the
 * favourites are the hot posters.
 */
@Entity
public class Genre extends DownloadItem {
    private boolean favorite;

    public Genre() {
    }

    @Ignore
    public Genre(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

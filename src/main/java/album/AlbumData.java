package album;

import com.fenvaro.photos.gallery.data.bean.AlbumItem;

import java.util.List;

/**
 * The album list as the album grid shows it: the albums, how many are pinned on top (count) and
 * the last row of the top section (topPosition, -1 when there is none).
 */
public class AlbumData {
    private final List<AlbumItem> data;
    private int count;
    private int topPosition = -1;

    public AlbumData(List<AlbumItem> data) {
        this.data = data;
    }

    public List<AlbumItem> getAlbums() {
        return data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTopPosition() {
        return topPosition;
    }

    public void setTopPosition(int topPosition) {
        this.topPosition = topPosition;
    }
}

package entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A splicing cover of the shop (download type "splicing_cover"), grouped by splicing collage.
 */
@Entity
public class Template extends DownloadItem {

    public Template() {
    }

    @Ignore
    public Template(long id, String type, String name) {
        setId(id);
        setType(type);
        setName(name);
    }

    // The splicing layout's image the editor pairs with this cover; not stored.
    @Ignore
    private String assetUri;

    public String getAssetUri() {
        return assetUri;
    }

    public void setAssetUri(String assetUri) {
        this.assetUri = assetUri;
    }
}

/*
 * Holds a placed item's id, position, rotation and size, and writes those six values as bare JSON
 * fields into an object that the caller has already opened, as SplicingTextItem does. Instances
 * also serve as list entries that carry a position, an asset uri, a layout and a template, which
 * only the setters fill and serialize does not write. The name and the item type are not written
 * either.
 */
package splicing;

import android.util.JsonWriter;

import task.ResultTask;

public class SplicingItem implements ResultTask<Void> {

    private String name;

    private float posX;
    private float posY;
    private float width;
    private float height;
    private float rotate;

    private int itemId;

    /**
     * Not read in this class and not written by serialize.
     */
    private final String itemType = "SplicingItem";

    /**
     * Leaves every number at zero and every reference at null; the geometry getters then return 0
     * until the six-argument constructor is used instead.
     */
    public SplicingItem() {
    }

    // As an entry of the layouts panel's splicing list: the cover (a Template of the shop) paired
    // with the layout at the same position, and the layout's image.
    private int position;
    private String assetUri;
    private SplicingLayout splicingLayout;
    private entity.Template splicingSticker;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAssetUri() {
        return assetUri;
    }

    public void setAssetUri(String assetUri) {
        this.assetUri = assetUri;
    }

    public SplicingLayout getSplicingLayout() {
        return splicingLayout;
    }

    public void setSplicingLayout(SplicingLayout splicingLayout) {
        this.splicingLayout = splicingLayout;
    }

    public entity.Template getSplicingSticker() {
        return splicingSticker;
    }

    public void setSplicingSticker(entity.Template splicingSticker) {
        this.splicingSticker = splicingSticker;
    }

    public float getHeight() {
        return height;
    }

    public float getRotate() {
        return rotate;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }


    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return this.itemId;
    }

    // Writes only the fields; the enclosing object is opened by the caller
    @Override
    public void serialize(JsonWriter writer) {
        // Order is Id, X, Y, Rotate, Width, Height. Because only names and values are written,
        // calling this while the writer is not inside an open object makes JsonWriter throw
        // IllegalStateException.
        try {
            writer.name("Id");
            writer.value(getId());
            writer.name("X");
            writer.value(getX());
            writer.name("Y");
            writer.value(getY());
            writer.name("Rotate");
            writer.value(getRotate());
            writer.name("Width");
            writer.value(getWidth());
            writer.name("Height");
            writer.value(getHeight());
        } catch (Throwable e) {
            // The writer's exception is rethrown as is, without wrapping.
            throw rethrow(e);
        }
    }

    /**
     * Sets only the geometry and id; name stays null until setName, which SplicingTextItem calls
     * with its own type string.
     */
    public SplicingItem(int itemId, float x , float y , float rotate , float width , float height) {

        this.itemId = itemId;
        this.posX = x;
        this.posY = y;
        this.rotate = rotate;
        this.width = width;
        this.height = height;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

package item;

/**
 * One page of the cutout help: its type and its picture.
 */
public class CutoutItem {
    private final int type;
    private final int imageRes;

    public CutoutItem(int type, int imageRes) {
        this.type = type;
        this.imageRes = imageRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}

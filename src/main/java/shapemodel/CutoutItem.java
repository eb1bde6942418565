package shapemodel;

import java.util.List;

import model.CutoutShapeItem;

/**
 * A group of cutout shapes: its icon, the position of its first shape in the list of all shapes,
 * and its shapes.
 */
public class CutoutItem {
    private int icon;
    private int startPosition;
    private List<CutoutShapeItem> cutoutShapeItem;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public List<CutoutShapeItem> getCutoutShapeItem() {
        return cutoutShapeItem;
    }

    public void setCutoutShapeItem(List<CutoutShapeItem> cutoutShapeItem) {
        this.cutoutShapeItem = cutoutShapeItem;
    }
}

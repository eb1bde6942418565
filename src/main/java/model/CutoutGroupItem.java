package model;

import java.util.List;

/**
 * One group of the cutout screen's shapes: its title, its shapes and the index of its first shape
 * in the list of all shapes.
 */
public class CutoutGroupItem {
    private int title;
    private int startPosition;
    private List<CutoutShapeItem> cutoutShapeItem;

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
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

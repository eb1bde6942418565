package shapemodel;

import java.util.List;

/**
 * A group of cutout shapes and the position of its first shape in the list of all shapes.
 */
public class CutoutItem {
    private final int startPosition;
    private final List<CutoutShapeItem> shapeList;

    public CutoutItem(int startPosition, List<CutoutShapeItem> shapeList) {
        this.startPosition = startPosition;
        this.shapeList = shapeList;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public List<CutoutShapeItem> getShapeList() {
        return shapeList;
    }
}

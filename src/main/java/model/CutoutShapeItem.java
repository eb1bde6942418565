package model;

import android.graphics.Path;

/**
 * One shape of the cutout screen: its outline (in the 24 x 24 box of its path data), its id and
 * the index of its group's first shape.
 */
public class CutoutShapeItem {
    private Path path;
    private int shapeId;
    private int groupStartPosition;

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public int getShapeId() {
        return shapeId;
    }

    public void setShapeId(int shapeId) {
        this.shapeId = shapeId;
    }

    public int getGroupStartPosition() {
        return groupStartPosition;
    }

    public void setGroupStartPosition(int groupStartPosition) {
        this.groupStartPosition = groupStartPosition;
    }
}

package shapemodel;

import android.graphics.Path;

/**
 * One cutout shape: its outline.
 */
public class CutoutShapeItem {
    private final Path path;

    public CutoutShapeItem(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }
}

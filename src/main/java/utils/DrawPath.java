package utils;

import android.graphics.Path;

/**
 * A path drawn by the finger on a cutout canvas, started empty (null) or as a copy of another
 * path.
 */
public class DrawPath extends Path {
    public DrawPath(Path source) {
        super();
        if (source != null) {
            set(source);
        }
    }
}

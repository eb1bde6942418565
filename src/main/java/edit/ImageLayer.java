package edit;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke painted on the picture: its points in picture pixels, its width and whether it
 * paints the effect (brush) or takes it away again (eraser).
 */
public class ImageLayer {
    private final List<PointF> points = new ArrayList<>();
    private final float width;
    private final boolean eraser;

    public ImageLayer(float width, boolean eraser) {
        this.width = width;
        this.eraser = eraser;
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    public List<PointF> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public boolean isEraser() {
        return eraser;
    }

    /**
     * The stroke as a path through its points; a single point gives a dot.
     */
    public Path toPath() {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (i == 0) {
                path.moveTo(p.x, p.y);
                if (points.size() == 1) {
                    path.lineTo(p.x + 0.1f, p.y);
                }
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        return path;
    }
}

package layer;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The control points of a tone curve, input to output on 0..255; it starts as the identity line.
 */
public class CurvesItem {
    private final List<PointF> points = new ArrayList<>();

    public CurvesItem() {
        points.add(new PointF(0, 0));
        points.add(new PointF(255, 255));
    }

    public List<PointF> getPoints() {
        return points;
    }
}

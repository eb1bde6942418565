package shapemodel;

import androidx.core.graphics.PathParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in shapes of the shape cutout, as SVG path data in a 100 x 100 box, in two groups
 * (plain shapes, then symbols). getShapeList gives the groups, loadInternalAssetsShapes all shapes
 * in group order, so a group's startPosition indexes the flat list.
 */
public final class CutoutShapeSource {
    private static final String[][] GROUPS = {
            {
                    "M50,0 A50,50 0 1,1 49.9,0 Z",
                    "M0,0 L100,0 L100,100 L0,100 Z",
                    "M20,0 L80,0 Q100,0 100,20 L100,80 Q100,100 80,100 L20,100 Q0,100 0,80 L0,20 Q0,0 20,0 Z",
                    "M50,0 L100,100 L0,100 Z",
                    "M50,0 L100,50 L50,100 L0,50 Z",
                    "M25,5 L75,5 L100,50 L75,95 L25,95 L0,50 Z"
            },
            {
                    "M50,95 L8,50 Q-5,30 15,12 Q35,0 50,22 Q65,0 85,12 Q105,30 92,50 Z",
                    "M50,0 L62,36 L100,38 L70,60 L80,96 L50,75 L20,96 L30,60 L0,38 L38,36 Z",
                    "M40,0 L60,0 L60,40 L100,40 L100,60 L60,60 L60,100 L40,100 L40,60 L0,60 L0,40 L40,40 Z",
                    "M60,0 A50,50 0 1,0 100,70 A38,38 0 1,1 60,0 Z"
            }
    };

    private CutoutShapeSource() {
    }

    public static List<CutoutItem> getShapeList() {
        List<CutoutItem> groups = new ArrayList<>();
        int start = 0;
        for (String[] group : GROUPS) {
            List<CutoutShapeItem> shapes = new ArrayList<>();
            for (String data : group) {
                shapes.add(new CutoutShapeItem(PathParser.createPathFromPathData(data)));
            }
            groups.add(new CutoutItem(start, shapes));
            start += group.length;
        }
        return groups;
    }

    public static List<CutoutShapeItem> loadInternalAssetsShapes() {
        List<CutoutShapeItem> all = new ArrayList<>();
        for (CutoutItem group : getShapeList()) {
            all.addAll(group.getShapeList());
        }
        return all;
    }
}

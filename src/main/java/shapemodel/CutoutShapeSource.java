package shapemodel;

import photoeditor.plus.nuts.R;

/**
 * The built-in shape groups of the shape cutout, in the order of the cutout_shape_* arrays that
 * hold their path data: the ids of each group's shapes and the group's icon (the shape tool's).
 */
public final class CutoutShapeSource {
    public static final int[][] shapeIds = {
            {0, 1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {10, 11, 12}, {13, 14, 15}, {16, 17, 18}
    };
    public static final int[] shapeIcons = {
            R.drawable.editor_ic_cutout_shape, R.drawable.editor_ic_cutout_shape, R.drawable.editor_ic_cutout_shape,
            R.drawable.editor_ic_cutout_shape, R.drawable.editor_ic_cutout_shape, R.drawable.editor_ic_cutout_shape
    };

    private CutoutShapeSource() {
    }
}

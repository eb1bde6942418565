/*
 * Traces the opaque outline of a bitmap into paths for a torn-edge stroke. The one static method
 * samples pixels every step pixels: it scans the left side row by row, then the right side back
 * up, and appends every hit to one path so both sides form a closed loop. The returned StrokePath
 * gets three paths: the pushed-out left half, the full pushed-out outline, and the same outline at
 * the raw sample points.
 */
package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;

import app.editor.style.StrokePath;
import util.DensityUtils;

public class EdgePathFactory {

    // Walks the rows top-down for the first opaque pixel from the left, then bottom-up for the
    // first opaque pixel from the right, and builds the outline pushed outward by a margin.
    public static StrokePath createTornEdge(Context context, Bitmap bitmap, int step) {
        StrokePath strokePath = new StrokePath();

        // Margin that pushes outline points outward. With a margin of 24 px, step 4 and a 300 px
        // tall bitmap, minYRange = 300 - 4 - 24 = 272 and minRangeMax = 48, so rows with y >= 272
        // move down 24 and rows with y <= 48 move up 24, beyond the bitmap's top and bottom.
        int minXRange = DensityUtils.dp2px(context, 12.0f);
        int minYRange = bitmap.getHeight() - step - minXRange;

        int minRangeMax = minXRange * 2;
        Path leftEdge = new Path();
        Path leftPath2 = new Path();
        Path fullEdge = new Path();
        // Step must be positive, or the loops never advance; the break after a hit keeps it to one
        // point per row.
        for (int y = 0; y < bitmap.getHeight(); y += step) {

            for (int x = step; x < bitmap.getWidth(); x += step) {
                if (bitmap.isRecycled()) {
                    break;
                }
                int centerPixel = bitmap.getPixel(x, y);
                int leftPixel = bitmap.getPixel(x - step, y);
                boolean centerTransparent = Color.alpha(centerPixel) == 0;
                boolean leftTransparent = Color.alpha(leftPixel) == 0;

                // A hit is an opaque sample with a transparent left neighbour, or any opaque
                // sample at x = step or 2*step, so content touching the left border still yields a
                // point.
                if ((centerTransparent == false && leftTransparent)
                        || (x < 3 * step && centerTransparent == false)) {
                    int realX, realY;
                    realX = x - minXRange;
                    // Points at or left of zero snap to -margin, fully outside the bitmap.
                    realX = realX > 0 ? realX : -minXRange;
                    realY = y;
                    //越界检测
                    if (realY >= minYRange) {
                        realY = realY + minXRange;
                    } else if (realY <= minRangeMax) {
                        realY = realY - minXRange;
                    }
                    if (leftEdge.isEmpty()) {
                        leftEdge.moveTo(realX, realY);
                        fullEdge.moveTo(x, y);
                    } else {
                        leftEdge.lineTo(realX, realY);
                        fullEdge.lineTo(x, y);
                    }
                    break;
                }
            }
        }
        // Path.addPath copies leftEdge before the right side is appended, so this path covers only
        // the left edge, closed through the vertical centre line.
        leftPath2.addPath(leftEdge);
        leftPath2.lineTo(bitmap.getWidth() / 2, bitmap.getHeight());
        leftPath2.lineTo(bitmap.getWidth() / 2, 0);
        leftPath2.close();
        strokePath.addToLeftPath(leftPath2);

        //右边
        if (bitmap.isRecycled() == false) {
            // Scans bottom-up and right-to-left, so these points continue leftEdge in reverse and
            // close it into a loop; rows and columns at or below step are never sampled.
            for (int y = bitmap.getHeight() - step; y > step; y -= step) {

                for (int x = bitmap.getWidth() - step; x > step; x -= step) {
                    if (bitmap.isRecycled()) {
                        break;
                    }
                    int centerPixel = bitmap.getPixel(x - step, y);
                    int rightPixel = bitmap.getPixel(x, y);
                    boolean centerTransparent = Color.alpha(centerPixel) == 0;
                    boolean rightTransparent = Color.alpha(rightPixel) == 0;


                    if ((centerTransparent == false && rightTransparent)
                            || (x > bitmap.getWidth() - 3 * step && centerTransparent == false)) {
                        int realX, realY;
                        realX = x + minXRange;
                        // Mirrors the left snap: points at or past the width go to width + margin.
                        realX = realX < bitmap.getWidth() ? realX : bitmap.getWidth() + minXRange;
                        realY = y;
                        //越界检测
                        if (realY >= minYRange) {
                            realY = realY + minXRange;
                        } else if (realY <= minRangeMax) {
                            realY = realY - minXRange;
                        }

                        if (leftEdge.isEmpty()) {
                            leftEdge.moveTo(realX, realY);
                            fullEdge.moveTo(x, y);
                        } else {
                            leftEdge.lineTo(realX, realY);
                            fullEdge.lineTo(x, y);
                        }
                        break;
                    }
                }
            }
        }
        leftEdge.close();
        fullEdge.close();
        strokePath.addToWholePath(leftEdge);
        strokePath.addToInnerPath(fullEdge);

        return strokePath;
    }
}

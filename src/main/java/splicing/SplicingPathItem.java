/*
 * Turns SVG path data into an Android Path, scales it into a frame and keeps a region of the
 * scaled shape for hit testing. The constructor parses the data and measures its bounds once, in
 * base-image coordinates. setFrame rebuilds the matrix and calls updatePath, which refreshes the
 * transformed path, its bounds and the hit region, so contains, getBounds and getPath reflect only
 * the latest frame. serialize writes the id and the raw path data.
 */
package splicing;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.JsonWriter;

import shape.ShapeItem;

public class SplicingPathItem implements ShapeItem {

    private final String pathData;
    private final RectF bounds;
    private final Path sourcePath;
    private final float baseWidth;
    private final float baseHeight;
    private Path transformedPath;
    private final Region hitRegion;
    private final Region clipRegion;
    private final RectF transformedBounds;
    private Matrix matrix;
    private float rotation;
    private float left;

    public SplicingPathItem(int pathId, String pathData ,int baseWidth, int baseHeight) {
        this.bounds = new RectF();
        this.transformedPath = new Path();
        this.hitRegion = new Region();
        this.clipRegion = new Region();
        this.transformedBounds = new RectF();
        this.matrix = new Matrix();
        this.selected = false;
        this.pathId = pathId;
        this.pathData = pathData;
        // Path data that cannot be parsed makes construction fail with an exception; the parsed
        // path is never changed afterwards.
        this.sourcePath = androidx.core.graphics.PathParser.createPathFromPathData(pathData);

        // baseWidth 底图宽，baseHeight 底图高
        this.sourcePath.computeBounds(this.bounds, true);
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    private float top;
    private float right;
    private float bottom;

    /**
     * Order matters: transformedBounds must be mapped before clipRegion is set from it, and the
     * hit region is the transformed path clipped to that rectangle. The int casts truncate, so a
     * left edge at 10.7 becomes 10.
     */
    private void updatePath() {
        this.sourcePath.transform(this.matrix, this.transformedPath);
        this.matrix.mapRect(this.transformedBounds, this.bounds);
        this.clipRegion.set((int)this.transformedBounds.left, (int)this.transformedBounds.top, (int)this.transformedBounds.right, (int)this.transformedBounds.bottom);
        this.hitRegion.setPath(this.transformedPath, this.clipRegion);
    }

    @Override
    public void setFrame(float left , float top , float right , float bottom , Matrix matrix) {

        float width = right - left;
        float height = bottom - top;

        // baseWidth and baseHeight must be non-zero; with floats, a zero divisor gives an infinite
        // or NaN scale. For a frame of 0,0,300,150 over a 100 by 50 base, both scales are 3.
        float scaleX = width/baseWidth;
        float scaleY = height/baseHeight;

        // Because baseWidth times scaleX equals width, the centering term is zero apart from
        // rounding error, and the offset becomes the rounded frame corner: left 12.4 gives 12.
        float offsetX = Math.round((width - baseWidth * scaleX ) * 0.5f + left);
        float offsetY = Math.round((height - baseHeight * scaleY) * 0.5f + top);

        // setScale replaces the matrix content, so repeated setFrame calls do not pile up; the
        // matrix parameter of this method is not used.
        this.matrix.setScale(scaleX , scaleY);
        this.matrix.postTranslate(offsetX , offsetY);

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        updatePath();

    }

    @Override
    public RectF getBounds() {
        // Returns a copy, so callers cannot change the stored bounds.
        return new RectF(transformedBounds);
    }

    private OnChangeListener<SplicingPathItem> listener;
    @Override
    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean contains(float x , float y) {
        // Coordinates are truncated to int before the test, and the answer stays false until
        // setFrame has built a region.
        return hitRegion.contains((int) x , (int) y);
    }

    @Override
    public void setRotation(float rotation) {

        // Rebuilds from the current matrix, then notifies the listener with this item.
        updatePath();
        OnChangeListener<SplicingPathItem> listener = this.listener;

        if(listener != null) {
            listener.onChanged(this);
        }
        this.rotation = rotation;
    }

    @Override
    public void setScale(float scale) {

    }

    @Override
    public void setPosition(float position) {

    }

    @Override
    public void reset() {

    }

    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private final int pathId;

    @Override
    public int getId() {
        return pathId;
    }

    @Override
    public Path getPath() {
        Path pth = transformedPath;
        if(pth == null) pth = sourcePath;
        return pth;
    }

    @Override
    public void serialize(JsonWriter writer) {
        try {
            writer.beginObject();

            writer.name("Id");
            writer.value(pathId);

            // The key comes from getTypeKey, so a subclass that overrides it changes the JSON key;
            // here it is "Path".
            writer.name(getTypeKey());
            writer.value(pathData);

            writer.endObject();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public String getTypeKey() {
        return "Path";
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

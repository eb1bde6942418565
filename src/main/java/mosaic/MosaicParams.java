package mosaic;

import brush.BrushPath;

/**
 * The mosaic style the brush paints with: the position of the style in the panel's list (layer),
 * a built-in pattern (refId, a drawable) or a downloaded pattern image (path), and the brush.
 */
public class MosaicParams {
    private int layer;
    private String path = "";
    private int refId;
    private BrushPath brushPath;

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getRefId() {
        return refId;
    }

    public void setRefId(int refId) {
        this.refId = refId;
    }

    public BrushPath getBrushPath() {
        return brushPath;
    }

    public void setBrushPath(BrushPath brushPath) {
        this.brushPath = brushPath;
    }
}

package app.editor.style;

/**
 * A sticker's edge record, and one row of the edge panel: the row's index, its edge value, its
 * type and the edge filter's settings it was applied with. The sticker also keeps its
 * colour-matrix adjustments (brightness, contrast, hue and saturation) in it.
 */
public class EdgeItem {
    private int index;
    private int value;
    private int type;
    private Object edgeFilter;
    private float brightness;
    private float contrast;
    private float hue;
    private float saturation;

    public EdgeItem() {
    }

    public EdgeItem(int index, int value, int type, Object edgeFilter) {
        this.index = index;
        this.value = value;
        this.type = type;
        this.edgeFilter = edgeFilter;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Object getEdgeFilter() {
        return edgeFilter;
    }

    public void setEdgeFilter(Object edgeFilter) {
        this.edgeFilter = edgeFilter;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}

package app.layer2;

/**
 * The collage's borders: the outer margin, the gap between pictures and the corner radius, in
 * the panel's bar units, and whether the inner border applies (a single picture has none).
 */
public class BorderParams {
    private int outerWidth;
    private int innerWidth;
    private int filletRadius;
    private boolean borderVisible = true;

    public int getOuterWidth() {
        return outerWidth;
    }

    public void setOuterWidth(int outerWidth) {
        this.outerWidth = outerWidth;
    }

    public int getInnerWidth() {
        return innerWidth;
    }

    public void setInnerWidth(int innerWidth) {
        this.innerWidth = innerWidth;
    }

    public int getFilletRadius() {
        return filletRadius;
    }

    public void setFilletRadius(int filletRadius) {
        this.filletRadius = filletRadius;
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }

    public void setBorderVisible(boolean borderVisible) {
        this.borderVisible = borderVisible;
    }
}

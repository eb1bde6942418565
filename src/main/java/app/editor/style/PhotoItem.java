package app.editor.style;

/**
 * One ID photo size of the size panel: its name, width, height and width/height ratio.
 */
public class PhotoItem {
    private String name;
    private float width;
    private float height;
    private float ratio;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}

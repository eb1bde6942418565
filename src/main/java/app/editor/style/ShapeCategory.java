package app.editor.style;

/**
 * One tab of the shop's category strip, by its name.
 */
public class ShapeCategory {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

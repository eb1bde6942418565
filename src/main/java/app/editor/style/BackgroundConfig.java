package app.editor.style;

/**
 * The background chosen in the cutout editor's background sheet, as handed to the editor: where
 * it sits in the sheet (group and item), its type, the size it is shown at and the absorbed
 * colour.
 */
public class BackgroundConfig {
    private int groupPosition;
    private int itemPosition;
    private int type;
    private int width;
    private int height;
    private String color;

    public BackgroundConfig() {
    }

    public BackgroundConfig(int groupPosition, int itemPosition, int type, int width, int height, String color) {
        this.groupPosition = groupPosition;
        this.itemPosition = itemPosition;
        this.type = type;
        this.width = width;
        this.height = height;
        this.color = color;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setColor(String color) {
        this.color = color;
    }
}

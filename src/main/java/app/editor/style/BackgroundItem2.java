package app.editor.style;

import android.graphics.drawable.ColorDrawable;

/**
 * One entry of the filter panel's list: the filter's id (the index of its category, -1 for
 * "none"), name and file name, its category's colour, index and first position, and whether it
 * can be chosen. Its thumbnail is its icon, or a tile of its category's colour.
 */
public class BackgroundItem2 {
    private int iconRes;
    private String name;
    private String fileName;
    private int id;
    private int color;
    private boolean selectable;
    private int categoryIndex;
    private int categoryPosition;

    public BackgroundItem2() {
    }

    public BackgroundItem2(int iconRes, String name, int id, boolean selectable, int categoryIndex, int categoryPosition) {
        this.iconRes = iconRes;
        this.name = name;
        this.id = id;
        this.selectable = selectable;
        this.categoryIndex = categoryIndex;
        this.categoryPosition = categoryPosition;
    }

    public Object getImage() {
        if (iconRes != 0) {
            return iconRes;
        }
        return new ColorDrawable(color);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public void setCategoryPosition(int categoryPosition) {
        this.categoryPosition = categoryPosition;
    }
}

package app.editor.style;

/**
 * One tool of the cutout editor's tool row: its icon, name and type (type 0 is highlighted while
 * no layer is selected, type 6 is left out while the row hides it).
 */
public class ColorItem {
    private final int iconRes;
    private final String name;
    private final int type;

    public ColorItem(int iconRes, String name, int type) {
        this.iconRes = iconRes;
        this.name = name;
        this.type = type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}

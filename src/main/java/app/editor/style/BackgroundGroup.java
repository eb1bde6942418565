/*
 * Holds the state of one row of the background sheet as plain fields with accessors. No method
 * checks or derives anything, so a caller reads back exactly what was set.
 */
package app.editor.style;

import java.util.List;

/**
 * One titled row of the background sheet: its type (0 local, 5 video, 6 image), its items and
 * which of them is selected.
 */
public class BackgroundGroup {
    private int titleRes;
    private int type;
    private String title;
    private int position;
    private boolean selected;
    /**
     * This is an index into items. Nothing here keeps it within the list's range or in step with
     * each item's own selected flag.
     */
    private int selectedIndex;
    /**
     * The list is kept by reference: setItems stores the list it is given and getItems returns
     * that same list, so a change made through either one reaches the group.
     */
    private List<BackgroundItem> items;

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public List<BackgroundItem> getItems() {
        return items;
    }

    public void setItems(List<BackgroundItem> items) {
        this.items = items;
    }
}

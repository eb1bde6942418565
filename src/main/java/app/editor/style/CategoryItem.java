package app.editor.style;

import java.util.List;

/**
 * One category of the filter panel: its title, icon and colour, its filters, their ids, and the
 * position of its first filter in the panel's list.
 */
public class CategoryItem {
    private int titleRes;
    private int iconRes;
    private int color;
    private List<BackgroundItem2> items;
    private int[] filterIds;
    private int startPosition;

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setItems(List<BackgroundItem2> items) {
        this.items = items;
    }

    public void setFilterIds(int[] filterIds) {
        this.filterIds = filterIds;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }
}

package app.editor.style;

/**
 * One tab of the shop's category strip: the string resource of its title.
 */
public class CategoryShape {
    private int titleResId;

    /**
     * The title's string resource, set on the tab's text view as it is.
     */
    public int getName() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }
}

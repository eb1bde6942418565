package app.editor.style;

/**
 * The text panel's font choice: a position is chosen (setSelected, or select which applies at
 * once), and apply makes it the current font; load records the chosen font's file.
 */
public class FontStore {
    private int pending;
    private int current;
    private String path;

    public void setSelected(int position) {
        pending = position;
    }

    public void apply() {
        current = pending;
    }

    public void select(int position) {
        setSelected(position);
        apply();
    }

    public void load(String path) {
        this.path = path;
    }
}

package app.editor.style;

/**
 * One entry of the shop's mixed "hot" list: a stencil (type 0) or a background image (type 1).
 */
public class ItemModel {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

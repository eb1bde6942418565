package app.editor.style;

/**
 * The canvas size chosen in the cutout editor's size panel, as handed to the editor: the style
 * (0 ratio list, 1 ID photo list), the positions chosen in both lists, the chosen entries and the
 * resulting width/height ratio.
 */
public class CutoutSettingsModel {
    private int type;
    private int style;
    private int radioPosition;
    private int radioIdPosition = -1;
    private float ratio;
    private IconItem iconItem;
    private PhotoItem photoItem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getRadioPosition() {
        return radioPosition;
    }

    public void setRadioPosition(int radioPosition) {
        this.radioPosition = radioPosition;
    }

    public int getRadioIdPosition() {
        return radioIdPosition;
    }

    public void setRadioIdPosition(int radioIdPosition) {
        this.radioIdPosition = radioIdPosition;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public IconItem getIconItem() {
        return iconItem;
    }

    public void setIconItem(IconItem iconItem) {
        this.iconItem = iconItem;
    }

    public void setPhotoItem(PhotoItem photoItem) {
        this.photoItem = photoItem;
    }
}

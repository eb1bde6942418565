/*
 * Carries one swatch of the background sheet as plain fields with accessors. The type decides
 * which payload matters: a colour string, a gradient, a video item, an image item or an absorbed
 * colour. No code here ties the type to a field, and changing the type clears none of the others,
 * so a caller must set the type and its payload together.
 */
package app.editor.style;

import entity.ImageItem2;
import entity.VideoItem2;

/**
 * One entry of the background sheet. Its type says what it is: 0 none, 1 absorbed colour, 2
 * stencil, 3 colour (the first one opens the picker), 4 gradient, 5 video, 6 image.
 */
public class BackgroundItem {
    private int type;
    private int icon;
    private boolean selected;
    /**
     * Stored as given. Nothing here checks it against any group's position.
     */
    private int groupPosition;
    /**
     * Held as an int, while color is a String. It reads back as 0 until setAbsorbColor is called,
     * whatever enabled says.
     */
    private int absorbColor;
    private boolean enabled;
    /**
     * Only a flag read back by isPicker. Nothing in this class acts on it.
     */
    private boolean picker;
    private String color;
    /**
     * The gradient, video and image payloads are stored by reference and stay null until they are
     * set.
     */
    private GradientConfig gradient;
    private VideoItem2 videoItem;
    private ImageItem2 imageItem;
    private String category;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getAbsorbColor() {
        return absorbColor;
    }

    public void setAbsorbColor(int absorbColor) {
        this.absorbColor = absorbColor;
    }

    /**
     * True once an absorbed colour was applied; until then the absorb swatch shows its default
     * icon.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPicker() {
        return picker;
    }

    public void setPicker(boolean picker) {
        this.picker = picker;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public GradientConfig getGradient() {
        return gradient;
    }

    public void setGradient(GradientConfig gradient) {
        this.gradient = gradient;
    }

    public VideoItem2 getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(VideoItem2 videoItem) {
        this.videoItem = videoItem;
    }

    public ImageItem2 getImageItem() {
        return imageItem;
    }

    public void setImageItem(ImageItem2 imageItem) {
        this.imageItem = imageItem;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}

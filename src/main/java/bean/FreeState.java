/*
 * A plain holder whose getters return what the matching setter last stored; a field never set
 * reads as 0, false or null.
 */
package bean;

import app.editor.style.CustomColorItem;

/**
 * Snapshot of the free-mode background panel, taken when it opens, so Cancel can hand the
 * background it started with back to the editor (ColorCallback.onColorPreset).
 */
public class FreeState {
    /**
     * Corner radius the background had when the panel opened.
     */
    private int radius;
    /**
     * Image background in use, with pathPosition as its index in the image list and
     * customImageSelected marking a user-picked image.
     */
    private String path;
    private boolean customImageSelected;
    private int pathPosition;
    /**
     * Whether the colour list was showing, with colorPosition as the selected entry and color as
     * its value.
     */
    private boolean colorShown;
    private int colorPosition;
    private int color;
    /**
     * Set when a custom colour was in use; customColor then holds it.
     */
    private boolean customColorMode;
    private CustomColorItem customColor;

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCustomImageSelected() {
        return customImageSelected;
    }

    public void setCustomImageSelected(boolean customImageSelected) {
        this.customImageSelected = customImageSelected;
    }

    public int getPathPosition() {
        return pathPosition;
    }

    public void setPathPosition(int pathPosition) {
        this.pathPosition = pathPosition;
    }

    public boolean isColorShown() {
        return colorShown;
    }

    public void setColorShown(boolean colorShown) {
        this.colorShown = colorShown;
    }

    public int getColorPosition() {
        return colorPosition;
    }

    public void setColorPosition(int colorPosition) {
        this.colorPosition = colorPosition;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isCustomColorMode() {
        return customColorMode;
    }

    public void setCustomColorMode(boolean customColorMode) {
        this.customColorMode = customColorMode;
    }

    public CustomColorItem getCustomColor() {
        return customColor;
    }

    public void setCustomColor(CustomColorItem customColor) {
        this.customColor = customColor;
    }
}

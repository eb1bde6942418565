/*
 * Plain mutable bag of drawing settings that mirror Android Paint options, such as alpha, style,
 * stroke width and colors, plus a text string, a text size and a visibility flag. No constructor
 * sets defaults, so until a setter runs each field holds its Java default: 0, false, or null for
 * style and text.
 */
package app.editor.style;

import android.graphics.Paint;

public class PaintConfig {
    /**
     * Stored as given with no clamp, so a value such as 300 is kept, while Paint itself uses the
     * range 0 to 255.
     */
    private int alpha;

    private boolean antiAlias;
    private int fillColor;
    private boolean filterBitmap;
    private boolean dither;
    private Paint.Style style;
    private int radius;
    private int shadowColor;
    private int strokeWidth;
    /**
     * Whole numbers only, while Paint.setTextSize takes a float.
     */
    private int textSize;
    private String text;
    private boolean visible;

    public int getFillColor() {
        return fillColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public String getText() {
        return text;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getRadius() {
        return radius;
    }

    public Paint.Style getStyle() {
        return style;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getAlpha() {
        return alpha;
    }

    public boolean isFilterBitmap() {
        return filterBitmap;
    }

    public boolean isDither() {
        return dither;
    }

    public boolean isAntiAlias() {
        return antiAlias;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFilterBitmap(boolean filterBitmap) {
        this.filterBitmap = filterBitmap;
    }

    public void setDither(boolean dither) {
        this.dither = dither;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStyle(Paint.Style style) {
        this.style = style;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}

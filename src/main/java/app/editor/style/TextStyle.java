/*
 * Serializable record of every setting for one styled text item: text, border, shadow and label
 * colors with their position values and custom-color flags, spacing, font, layout, and the item's
 * translation, rotation and scale. The constructor sets the starting look; every other member is a
 * plain getter or setter with no checks or derived values, so range rules belong to callers. Java
 * serialization writes fields by name and type, so renaming or retyping one can stop saved
 * instances from reading back.
 */
package app.editor.style;

import android.graphics.Color;
import android.text.Layout;
import android.widget.LinearLayout;

import java.io.Serializable;

public class TextStyle implements Serializable {

    /**
     * Position values like this one are plain numbers stored beside the matching color int;
     * nothing here keeps a position and its color in step, so a caller that changes one sets the
     * other itself.
     */
    private int textColorPosition;
    private int textColor;
    private float shadowSize;
    private int shadowColorPosition;
    private int textShadowColor;
    private float shadowX;
    private float shadowY;
    private float textSpacing;
    private float lineSpacing;
    private int textAlpha;
    private float borderSize;
    private int borderColorPosition;
    private int textBorderColor;
    private int labelAlpha;
    private int backgroundColorPosition;
    private int textLabelColor;
    private int fontPosition;
    /**
     * Starts as the marker text DEFAULT instead of a file path.
     */
    private String fontPath;
    private int orientation;
    private Layout.Alignment alignment;
    /**
     * Integer code that starts at 0; this class defines no meanings for it.
     */
    private int backgroundType;
    private boolean isDownloadPath;
    private float textSize;
    /**
     * Not set by the constructor, so it starts at 0, as do textSpacing and lineSpacing.
     */
    private float textDefaultSize;
    private float translateX;
    private float translateY;
    /**
     * Stored without normalizing, so 370 stays 370 rather than becoming 10.
     */
    private float degree;
    private float scaleX;
    private float scaleY;
    /**
     * The four custom-color flags start false; their setters drop the is prefix, so
     * setTextCustomColor writes isTextCustomColor and isTextCustomColor reads it.
     */
    private boolean isTextCustomColor;
    private boolean isBorderCustomColor;
    private boolean isShadowCustomColor;
    private boolean isBackgroundCustomColor;

    public TextStyle() {
        // Text, border and shadow positions start at 3 and the background position at 11; no
        // lookup happens here, so the colors set below are chosen on their own.
        this.textColorPosition = 3;
        this.borderColorPosition = 3;
        this.shadowColorPosition = 3;
        this.backgroundColorPosition = 11;
        this.shadowSize = 0.0f;
        this.shadowX = 0.0f;
        this.shadowY = 0.0f;
        // 255 is fully opaque text.
        this.textAlpha = 255;
        this.borderSize = 0.0f;
        // Label alpha 150 of 255 is about 59 percent opacity.
        this.labelAlpha = 150;
        // Color.WHITE is 0xFFFFFFFF and Color.BLACK is 0xFF000000, both fully opaque.
        this.textColor = Color.WHITE;
        this.textBorderColor = Color.BLACK;
        // Color.rgb(18, 239, 255) packs to the opaque ARGB int 0xFF12EFFF.
        this.textLabelColor = Color.rgb(18, 239, 255);
        this.textShadowColor = Color.WHITE;
        this.fontPath = "DEFAULT";
        // LinearLayout.VERTICAL is 1 and HORIZONTAL is 0, so orientation holds LinearLayout's
        // constants.
        this.orientation = LinearLayout.VERTICAL;
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        // A text size of 0 is the starting value; nothing here puts textDefaultSize in its place.
        this.textSize = 0.0f;
        this.backgroundType = 0;
        this.isDownloadPath = false;
        // The transform starts as identity: no offset, 0 degrees and scale 1.0 on both axes, which
        // leaves size unchanged.
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.degree = 0.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.fontPosition = 0;
        this.isTextCustomColor = false;
        this.isBorderCustomColor = false;
        this.isBackgroundCustomColor = false;
        this.isShadowCustomColor = false;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public int getBackgroundColorPosition() {
        return backgroundColorPosition;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public int getBorderColorPosition() {
        return borderColorPosition;
    }

    public float getBorderSize() {
        return borderSize;
    }

    public float getDegree() {
        return degree;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getFontPosition() {
        return fontPosition;
    }

    public int getLabelAlpha() {
        return labelAlpha;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getShadowColorPosition() {
        return shadowColorPosition;
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public float getShadowX() {
        return shadowX;
    }

    public float getShadowY() {
        return shadowY;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public int getTextBorderColor() {
        return textBorderColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextColorPosition() {
        return textColorPosition;
    }

    public float getTextDefaultSize() {
        return textDefaultSize;
    }

    public int getTextLabelColor() {
        return textLabelColor;
    }

    public int getTextShadowColor() {
        return textShadowColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getTextSpacing() {
        return textSpacing;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public boolean isBackgroundCustomColor() {
        return isBackgroundCustomColor;
    }

    public boolean isBorderCustomColor() {
        return isBorderCustomColor;
    }

    public boolean isDownloadPath() {
        return isDownloadPath;
    }

    public boolean isShadowCustomColor() {
        return isShadowCustomColor;
    }

    public boolean isTextCustomColor() {
        return isTextCustomColor;
    }

    /**
     * Null is accepted, and getAlignment then returns null.
     */
    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setBackgroundColorPosition(int backgroundColorPosition) {
        this.backgroundColorPosition = backgroundColorPosition;
    }

    public void setBackgroundCustomColor(boolean isBackgroundCustomColor) {
        this.isBackgroundCustomColor = isBackgroundCustomColor;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setBorderColorPosition(int borderColorPosition) {
        this.borderColorPosition = borderColorPosition;
    }

    public void setBorderCustomColor(boolean isBorderCustomColor) {
        this.isBorderCustomColor = isBorderCustomColor;
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public void setDownloadPath(boolean isDownloadPath) {
        this.isDownloadPath = isDownloadPath;
    }

    /**
     * Stored as given, null included; the DEFAULT marker is only the starting value.
     */
    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setFontPosition(int fontPosition) {
        this.fontPosition = fontPosition;
    }

    public void setLabelAlpha(int labelAlpha) {
        this.labelAlpha = labelAlpha;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * No check is made that the value is VERTICAL or HORIZONTAL.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Accepts any float, including 0 or negative values, without a check.
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setShadowColorPosition(int shadowColorPosition) {
        this.shadowColorPosition = shadowColorPosition;
    }

    public void setShadowCustomColor(boolean isShadowCustomColor) {
        this.isShadowCustomColor = isShadowCustomColor;
    }

    public void setShadowSize(float shadowSize) {
        this.shadowSize = shadowSize;
    }

    public void setShadowX(float shadowX) {
        this.shadowX = shadowX;
    }

    public void setShadowY(float shadowY) {
        this.shadowY = shadowY;
    }

    /**
     * No clamp: 300 is stored as 300.
     */
    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public void setTextBorderColor(int textBorderColor) {
        this.textBorderColor = textBorderColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextColorPosition(int textColorPosition) {
        this.textColorPosition = textColorPosition;
    }

    public void setTextCustomColor(boolean isTextCustomColor) {
        this.isTextCustomColor = isTextCustomColor;
    }

    public void setTextDefaultSize(float textDefaultSize) {
        this.textDefaultSize = textDefaultSize;
    }

    public void setTextLabelColor(int textLabelColor) {
        this.textLabelColor = textLabelColor;
    }

    public void setTextShadowColor(int textShadowColor) {
        this.textShadowColor = textShadowColor;
    }

    /**
     * Independent of textDefaultSize; setting one never updates the other.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextSpacing(float textSpacing) {
        this.textSpacing = textSpacing;
    }

    /**
     * Replaces the offset instead of adding to it: calling setTranslateX(5) twice leaves 5.
     */
    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    /**
     * The same replace rule holds for the vertical offset.
     */
    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }
}

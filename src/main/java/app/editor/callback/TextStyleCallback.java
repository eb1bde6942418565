/*
 * Receives text styling one property per call. Bold, italic, underline and strikethrough take no
 * argument and so act as toggles or set commands. The rest carry a color, size, spacing,
 * alignment, font name, shadow offset and radius, curve, rotation, scale or opacity.
 */
package app.editor.callback;

import android.text.Layout;

import app.editor.style.TextStyle;

public interface TextStyleCallback {
    void onBold();

    void onItalic();

    void onColor(int color);

    void onFontSize(int size);

    void onOutlineColor(int color);

    void onOutlineWidth(int width);

    void onLetterSpacing(float spacing);

    void onShadowColor(int color);

    void onShadowRadius(int radius);

    void onLineSpacing(float spacing);

    void onAlignment(Layout.Alignment alignment);

    void onBackgroundColor(int color);

    void onOpacity(int opacity);

    void onFontName(String name);

    void onUnderline();

    void onShadow(int x, int y, int radius);

    void onCurve(int curve);

    void onAllCaps(boolean allCaps);

    void onRotation(int rotation);

    void onScale(int scale);

    void onStrikethrough();

    void onStyleIndex(int index);

    /**
     * Passes a whole TextStyle at once, unlike the single-property methods around it.
     */
    void onTextStyle(TextStyle style);

    void onSpacing(int spacing);

    void onPadding(int padding);
}

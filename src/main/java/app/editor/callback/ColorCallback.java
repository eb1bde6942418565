/*
 * Callback for picking colors. It covers start, end and cancel, a picked color string with its
 * index, and a FreeState preset. It also takes a start–end range, reset, and apply with a type,
 * index and CustomColorItem.
 */
package app.editor.callback;

import bean.FreeState;
import app.editor.style.CustomColorItem;

public interface ColorCallback {
    void onColorStart();

    void onColorPicked(String color, int index);

    void onColorPreset(FreeState colorPreset);

    void onColorReset();

    void onColorRange(int start, int end);

    void onColorEnd();

    void onColorApply(int type, int index, CustomColorItem customColorItem);

    void onColorIndex(int index);

    void onColorCancel();
}

/*
 * Tool callback. It selects a StickerItem and sets enabled and visible state. It takes index,
 * min–max range, progress, ToolPreset, color and size updates, a reset, and applies a ToolRequest.
 */
package app.editor.callback;

import entity.StickerItem;
import canvas.ToolRequest;
import style.ToolPreset;

public interface ToolCallback {
    void onToolSelected(StickerItem item);

    void setToolEnabled(boolean enabled);

    void setToolVisible(boolean visible);

    void onToolIndex(int index);

    void onToolRange(int min, int max);

    void onToolProgress(int progress);

    void onToolPreset(ToolPreset preset);

    void onToolColor(int color);

    void onToolSize(int size);

    void onToolReset();

    void onToolApply(ToolRequest request);
}

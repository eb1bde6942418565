/*
 * Callbacks for TextLabel add, remove and change events, plus clear, enabled-flag, progress and
 * scale updates.
 */
package app.ui.listener;

import app.sticker.TextLabel;

public interface PlayerCallback {
    void onItemAdded(TextLabel item);

    void onItemRemoved(TextLabel item);

    void onItemChanged(TextLabel item);

    void onClear();

    void onEnabledChanged(boolean option);

    void onProgress(int progress);

    void onScale(float scale);
}

/*
 * Stateless static helpers that take a PlayerCallback together with a float strength, a boolean
 * flag or a TextLabel.
 */
package app.ui.listener;

import app.sticker.TextLabel;

public final class EditorActions {
    public static void applyValue(PlayerCallback callback, float strength) {
    }

    public static void applyToggle(PlayerCallback callback, boolean enableColorText) {
    }

    public static void applyEffect(PlayerCallback callback, TextLabel item) {
    }
}

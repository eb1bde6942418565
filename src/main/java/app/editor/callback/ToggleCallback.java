/*
 * Toggle callback: one flag with an index, a plain toggled state, and two- or three-flag variants.
 */
package app.editor.callback;

public interface ToggleCallback {
    void onToggle(boolean enabled, int index);

    void setToggled(boolean toggled);

    void onToggleBoth(boolean first, boolean second);

    void onToggleAll(boolean first, boolean second, boolean third);
}

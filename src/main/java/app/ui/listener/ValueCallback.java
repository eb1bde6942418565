/*
 * Delivers a selected CutoutSettingsModel and changes to a float strength value.
 */
package app.ui.listener;

import app.editor.style.CutoutSettingsModel;

public interface ValueCallback {
    void onItemSelected(CutoutSettingsModel item);

    void onValueChanged(float strength);
}

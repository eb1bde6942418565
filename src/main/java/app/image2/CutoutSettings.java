/*
 * Holds two mutable editor settings objects, created with defaults when constructed and
 * replaceable through the setters. The getters return the held instances themselves, so callers
 * edit them in place.
 */
package app.image2;

import app.editor.style.BackgroundConfig;
import app.editor.style.CutoutSettingsModel;
import app.editor.style.IconItem;

public class CutoutSettings {
    private CutoutSettingsModel settings = new CutoutSettingsModel();
    private BackgroundConfig cutoutOptions = new BackgroundConfig();

    public CutoutSettings() {
        IconItem item = new IconItem();
        // 0.5625 is width over height of the default 720 by 1280 item (720 / 1280 = 0.5625), so
        // keep the three values in step when changing the default size.
        item.setRatio(0.5625F);
        item.setWidth(720F);
        item.setHeight(1280F);
        settings.setType(0);
        settings.setIconItem(item);
    }

    public CutoutSettingsModel getSettings() {
        return settings;
    }

    public void setSettings(CutoutSettingsModel config) {
        settings = config;
    }

    public BackgroundConfig getCutoutOptions() {
        return cutoutOptions;
    }

    public void setCutoutOptions(BackgroundConfig options) {
        cutoutOptions = options;
    }
}

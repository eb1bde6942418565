/*
 * Each createCallback call returns the same CutoutLauncher, created once per factory instance.
 */
package app.cutout.callback;

import app.bridge.CutoutLauncher;

final class DefaultCutoutCallbackFactory extends CutoutCallbackFactory {

    private final CutoutCallback callback = new CutoutLauncher();

    @Override
    public CutoutCallback createCallback() {
        return callback;
    }
}

package app.cutout.callback;

/**
 * Keeps no fields, so a callback passed to setCallback can never be read back later.
 */
public final class CutoutCallbackHolder {
    // No-op: the given callback is not stored.
    public static void setCallback(CutoutCallback callback) {
    }
}

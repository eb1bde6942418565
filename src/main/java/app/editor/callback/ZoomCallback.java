/*
 * Zoom callback: in, out, reset, fit, start, and current and maximum zoom.
 */
package app.editor.callback;

public interface ZoomCallback {
    void onZoomIn();

    void onZoomOut();

    void onZoomReset();

    void onZoomFit();

    float getZoom();

    void onZoomStart();

    float getMaxZoom();
}

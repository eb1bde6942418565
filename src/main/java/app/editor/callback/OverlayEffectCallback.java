/*
 * Callback for an overlay effect. It covers start, stop and reset, flip and mirror flags, and
 * drawables placed by four int bounds. It also sets color with alpha, a texture path with size and
 * index, per-index size and rotation with optional animation.
 */
package app.editor.callback;

import android.graphics.drawable.Drawable;

public interface OverlayEffectCallback {

    void onStart();

    void onStop();

    void setFlipped(boolean flipped);

    void setMirrored(boolean mirrored);

    void setDrawables(int left, int top, int right, int bottom, Drawable[] drawables);

    void onReset();

    int getColorIndex();

    void setColor(int index, int color, int alpha);

    int getAlpha();

    void setTexture(String path, int width, int height, int index);

    void setSize(int index, float size);

    void setRotation(float degrees, boolean animate);
}

/*
 * Shape touch listener: raw MotionEvents, touch end, and ShapeSticker selection. Also reports a
 * move to x, y with the affected stickers.
 */
package app.editor.callback;

import android.view.MotionEvent;

import java.util.List;

import sticker.ShapeSticker;

public interface ShapeTouchListener {
    void onTouch(MotionEvent event);

    void onTouchEnd();

    void onShapeChanged(ShapeSticker sticker, boolean selected);

    void onShapeMoved(float x, float y, List<ShapeSticker> stickers);
}

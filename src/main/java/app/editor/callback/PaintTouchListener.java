/*
 * Paint touch listener: raw MotionEvents, touch end, and BrushSticker selection changes.
 */
package app.editor.callback;

import android.view.MotionEvent;

import sticker.BrushSticker;

public interface PaintTouchListener {
    void onTouch(MotionEvent event);

    void onTouchEnd();

    void onBrushChanged(BrushSticker sticker, boolean selected);
}

package app.gesture;

import android.view.MotionEvent;

/**
 * A touch of the editor's canvas as the layers receive it.
 */
public class GestureInfo {
    private final MotionEvent event;

    public GestureInfo(MotionEvent event) {
        this.event = event;
    }

    public MotionEvent getEvent() {
        return event;
    }
}

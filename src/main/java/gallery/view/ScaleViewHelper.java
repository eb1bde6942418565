/*
 * Gives attach and detach hooks for scale-view state listeners. Both bodies are empty, so the
 * calls have no effect.
 */
package gallery.view;

import com.fenvaro.photos.gallery.simple.widget.scaleview.SubsamplingScaleImageView;

public final class ScaleViewHelper {

    public static void attachListener(SubsamplingScaleImageView.OnStateChangedListener onScaleListener) {}

    public static void detachListener(SubsamplingScaleImageView.OnStateChangedListener onScaleListener) {}
}

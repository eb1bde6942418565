package gallery.view;

import com.fenvaro.photos.gallery.simple.widget.scaleview.SubsamplingScaleImageView;

/**
 * Both methods have empty bodies, so a listener passed here is never stored or called.
 */
public final class ScaleViewHelper {

    public static void attachListener(SubsamplingScaleImageView.k_2 onScaleListener) {}

    public static void detachListener(SubsamplingScaleImageView.k_2 onScaleListener) {}
}

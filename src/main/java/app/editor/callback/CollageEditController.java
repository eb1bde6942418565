package app.editor.callback;

import com.fenvaro.lib.photos.editor.view.BackgroundFragment;

import ratio.AspectRatio;

/**
 * The collage editor's side of the border, background and ratio panel (CollageEditFragment).
 */
public interface CollageEditController {
    void setRatio(int position, AspectRatio ratio);

    void setBackgroundFragment(BackgroundFragment fragment);

    /**
     * Ends the panel; keep says whether its changes stay.
     */
    void close(boolean keep);

    void setOuterBorder(int width);

    void setInnerBorder(int width);

    void setFilletBorder(int radius);
}

package app.editor.callback;

import java.util.List;

import edit.ImageLayer;
import mosaic.MosaicParams;

/**
 * The editor's brush on the picture, as the mosaic panel drives it: it paints the chosen mosaic
 * style (or erases it) with strokes of the given size, shows the original while comparing, and
 * commits the strokes into the picture or resets them. getUndoMode and getRedoMode undo or redo one
 * stroke and return the history state the panel's buttons show (1 redo only, 2 undo only, 3
 * neither, 0 both).
 */
public interface ImageProcessController {
    void setDegree(int degree);

    void updateMosaicParams(MosaicParams params, boolean refresh);

    void updateBrushSize(float size, boolean finished);

    void setActive(boolean active);

    void enterBrushMode();

    void enterEraserMode();

    void setComparing(boolean comparing);

    void setProcessing(boolean processing);

    void commit();

    void reset();

    void release();

    int getUndoMode();

    int getRedoMode();

    /**
     * The strokes painted since the panel opened.
     */
    List<ImageLayer> getLayers();

    float getCropLeft();

    float getCropTop();

    float getFeather();
}

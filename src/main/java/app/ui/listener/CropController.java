package app.ui.listener;

import app.editor.style.EdgeItem;

import com.fenvaro.cutoutfilterlib.filter.ImageEdge;

/**
 * This is the type that EditorHost.getCropController returns: the host's edge side. It applies
 * the edge panel's choice to the selected layer and says whether it could.
 */
public interface CropController {
    boolean onEdgeSelected(EdgeItem item, ImageEdge.EdgeSettings settings);
}

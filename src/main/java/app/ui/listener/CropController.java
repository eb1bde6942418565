package app.ui.listener;

/**
 * This is the type that EditorHost.getCropController returns: the host's outline (edge) side.
 */
public interface CropController {
}

package app.editor.callback;

/**
 * One of the editor host's controller facades (EditorController.getZoomController); no
 * panel calls it.
 */
public interface ZoomController {
}

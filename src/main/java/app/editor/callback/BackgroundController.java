package app.editor.callback;

/**
 * One of the editor host's controller facades (EditorController.getBackgroundController); no
 * panel calls it.
 */
public interface BackgroundController {
}

package app.editor.callback;

/**
 * One of the editor host's controller facades (EditorController.getSaveController); no
 * panel calls it.
 */
public interface SaveController {
}

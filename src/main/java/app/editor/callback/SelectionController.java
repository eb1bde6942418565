package app.editor.callback;

/**
 * One of the editor host's controller facades (EditorController.getSelectionController); no
 * panel calls it.
 */
public interface SelectionController {
}

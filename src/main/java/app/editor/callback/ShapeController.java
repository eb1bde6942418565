package app.editor.callback;

/**
 * One of the editor host's controller facades (EditorController.getShapeController); no
 * panel calls it.
 */
public interface ShapeController {
}

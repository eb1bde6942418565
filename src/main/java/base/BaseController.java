package base;

/**
 * Common type of the editor's controller facades; the editor host implements it through
 * EditorController.
 */
public interface BaseController {
}

package app.editor.style;

/**
 * The canvas size chosen in the cutout editor's size panel, as handed to the editor.
 */
public class CutoutSettingsModel {
}

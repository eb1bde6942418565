package app.editor.style;

/**
 * One transform range a text label keeps (its scale, rotation, translation and skew bounds).
 */
public class BackgroundFragment {
}

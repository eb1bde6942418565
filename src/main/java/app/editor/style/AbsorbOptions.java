package app.editor.style;

/**
 * Options of a sticker's eyedropper ("absorb") colour pick, kept per sticker.
 */
public class AbsorbOptions {
}

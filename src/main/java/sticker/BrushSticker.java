package sticker;

/**
 * A sticker as the editor's touch and layer callbacks report it.
 */
public class BrushSticker {
}

package app.editor.data;

/**
 * A sticker the editor placed: the image it shows (a file path or asset Uri).
 */
public class StickerData {
    private final String path;

    public StickerData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

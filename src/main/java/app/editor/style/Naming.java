package app.editor.style;

import android.graphics.Bitmap;

import java.io.File;

/**
 * How a saved picture is named and encoded: its file under the folder given (named by the save
 * time), its size (0 for the bitmap's own), MIME type, format and quality.
 */
public class Naming {
    private final File folder;
    private final int width;
    private final int height;

    public Naming(File folder, int width, int height) {
        this.folder = folder;
        this.width = width;
        this.height = height;
    }

    public String pathFor(long time) {
        return new File(folder, "Cutout_" + time + ".png").getPath();
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public String extension() {
        return "image/png";
    }

    public Bitmap.CompressFormat format() {
        return Bitmap.CompressFormat.PNG;
    }

    public int quality() {
        return 100;
    }
}

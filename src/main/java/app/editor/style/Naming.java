package app.editor.style;

import android.graphics.Bitmap;
import android.os.Build;

import java.io.File;

/**
 * How a saved picture is named and encoded: its file under the folder given (named by the save
 * time), its size (0 for the bitmap's own), MIME type, format and quality. The format is one the
 * editor settings store: "PNG", "WEBP", else JPEG.
 */
public class Naming {
    private final File folder;
    private final int width;
    private final int height;
    private final String format;
    private final int quality;

    public Naming(File folder, int width, int height, String format, int quality) {
        this.folder = folder;
        this.width = width;
        this.height = height;
        this.format = format;
        this.quality = quality;
    }

    public String pathFor(long time) {
        String suffix = "PNG".equalsIgnoreCase(format) ? ".png" : "WEBP".equalsIgnoreCase(format) ? ".webp" : ".jpg";
        return new File(folder, "Cutout_" + time + suffix).getPath();
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public String extension() {
        return "PNG".equalsIgnoreCase(format) ? "image/png" : "WEBP".equalsIgnoreCase(format) ? "image/webp" : "image/jpeg";
    }

    public Bitmap.CompressFormat format() {
        if ("PNG".equalsIgnoreCase(format)) {
            return Bitmap.CompressFormat.PNG;
        } else if ("WEBP".equalsIgnoreCase(format)) {
            return Build.VERSION.SDK_INT >= 30 ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    public int quality() {
        return quality;
    }
}

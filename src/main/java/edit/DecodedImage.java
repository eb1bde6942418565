package edit;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A picture decoded for the editor: the bitmap, the Uri it came from and the size of the
 * original before it was scaled down.
 */
public class DecodedImage {
    private final Uri uri;
    private final Bitmap bitmap;
    private final int sourceWidth;
    private final int sourceHeight;

    public DecodedImage(Uri uri, Bitmap bitmap, int sourceWidth, int sourceHeight) {
        this.uri = uri;
        this.bitmap = bitmap;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }
}

package style;

/**
 * Where a filter task takes the picture it works on.
 */
public interface StyleSource {
    android.graphics.Bitmap getBitmap();
}

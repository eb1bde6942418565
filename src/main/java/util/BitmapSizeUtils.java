package util;

/**
 * The size a picture is decoded at for the cutout screen.
 */
public class BitmapSizeUtils {
    /**
     * The longer side of the picture, but at most maxSize; when the picture's size is not known,
     * the screen's width (at most maxSize). The theme and flag do not change it.
     */
    public static int getGlideSize(int width, int height, String themeMode, int screenWidth, boolean flag, int maxSize) {
        int longer = Math.max(width, height);
        return Math.min(longer > 0 ? longer : screenWidth, maxSize);
    }
}

package res;

import photoeditor.plus.nuts.R;

/**
 * The texts of the gallery's album screens.
 */
public final class StringResources {

    public static final int image_count = R.string.image_count;
    public static final int image_video_count = R.string.image_video_count;
    public static final int video_count = R.string.video_count;
}

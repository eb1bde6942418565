package app.editor.style;

import photoeditor.plus.nuts.R;

/**
 * The size panel's presets. The ratio list's tables run in parallel: icon, selected icon and name
 * of each entry and the size it stands for (entry 0 the default 9:16, 1 the original picture, 2
 * the screen, the rest fixed ratios). The ID photo sizes go with the id_photo_names array.
 */
public class StyleConstants {
    public static float[] widths = {720f, 720f, 720f, 1080f, 1080f, 810f, 1920f, 720f};
    public static float[] heights = {1280f, 1280f, 1280f, 1080f, 810f, 1080f, 1080f, 1080f};
    public static int[] iconResIds = {R.drawable.ic_radio_default, R.drawable.ic_radio_original,
            R.drawable.ic_radio_screen, R.drawable.ic_radio_1_1, R.drawable.ic_radio_4_3,
            R.drawable.ic_radio_3_4, R.drawable.ic_radio_16_9, R.drawable.ic_radio_2_3};
    public static int[] thumbnails = {R.drawable.ic_radio_default_selected, R.drawable.ic_radio_original_selected,
            R.drawable.ic_radio_screen_selected, R.drawable.ic_radio_1_1_selected, R.drawable.ic_radio_4_3_selected,
            R.drawable.ic_radio_3_4_selected, R.drawable.ic_radio_16_9_selected, R.drawable.ic_radio_2_3_selected};
    public static int[] nameResIds = {R.string.radio_default, R.string.radio_original, R.string.radio_screen,
            R.string.radio_1_1, R.string.radio_4_3, R.string.radio_3_4, R.string.radio_16_9, R.string.radio_2_3};
    public static float[] photoWidths = {295f, 413f, 260f, 390f, 354f};
    public static float[] photoHeights = {413f, 579f, 378f, 567f, 472f};
}
